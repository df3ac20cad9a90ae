// Stand-in for ML Kit barcode scanning (com.google.mlkit): one barcode found (its value; no geometry).
package com.google.mlkit.vision.barcode.common;

import android.graphics.Point;
import android.graphics.Rect;

public class Barcode {
    public static final int FORMAT_ALL_FORMATS = 0;

    private final String rawValue;

    public Barcode(String rawValue) { this.rawValue = rawValue; }

    public String getRawValue() { return rawValue; }

    public Rect getBoundingBox() { return null; }

    public Point[] getCornerPoints() { return null; }
}
