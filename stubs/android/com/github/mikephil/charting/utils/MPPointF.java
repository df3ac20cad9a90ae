// Stand-in for MPAndroidChart (com.github.mikephil.charting): a point (pooled in the library; here pooling is not needed).
package com.github.mikephil.charting.utils;

public class MPPointF {
    public float x;
    public float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public static void recycleInstance(MPPointF instance) {
    }
}
