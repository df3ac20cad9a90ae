// Stand-in for ML Kit barcode scanning (com.google.mlkit): gives the zxing-backed scanner.
package com.google.mlkit.vision.barcode;

public class BarcodeScanning {
    public static BarcodeScanner getClient(BarcodeScannerOptions options) { return new BarcodeScanner(); }
}
