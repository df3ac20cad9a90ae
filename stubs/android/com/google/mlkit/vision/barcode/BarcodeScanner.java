// Stand-in for ML Kit barcode scanning (com.google.mlkit): finds the barcodes in the image's pixels with zxing.
package com.google.mlkit.vision.barcode;

import android.graphics.Bitmap;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BarcodeScanner {
    BarcodeScanner() {
    }

    /**
     * Decodes on the calling thread and returns an already completed task, whereas ML Kit's
     * process works in the background and completes its task later.
     */
    public Task<List<Barcode>> process(InputImage image) {
        Bitmap bitmap = image.getBitmapInternal();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        List<Barcode> barcodes = new ArrayList<>();
        try {
            for (Result result : new GenericMultipleBarcodeReader(new MultiFormatReader())
                    .decodeMultiple(binary, Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE))) {
                barcodes.add(new Barcode(result.getText()));
            }
        } catch (NotFoundException e) {
            // No barcode: an empty list, as ML Kit gives.
        }
        return Tasks.forResult(barcodes);
    }
}
