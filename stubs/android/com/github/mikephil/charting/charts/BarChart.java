// Stand-in for MPAndroidChart (com.github.mikephil.charting): a bar chart view that keeps its data, axes and formatters and draws plain bars.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.List;

public class BarChart extends View {
    private BarData data;
    private String noDataText = "No chart data available.";
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public BarData getData() { return data; }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getBarData() { return data; }

    public void setNoDataText(String text) { noDataText = text; }

    public XAxis getXAxis() { return xAxis; }

    public YAxis getAxisLeft() { return axisLeft; }

    public YAxis getAxisRight() { return axisRight; }

    public Description getDescription() { return description; }

    public Legend getLegend() { return legend; }

    public void setDrawBarShadow(boolean enabled) {
    }

    public void setDrawValueAboveBar(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void animateX(int durationMillis) {
    }

    public void animateY(int durationMillis) {
    }

    // onDraw already sets each group's bars side by side.
    public void groupBars(float fromX, float groupSpace, float barSpace) {
    }

    // In value units, not pixels.
    public void getBarBounds(BarEntry e, RectF outputRect) {
        float half = data.getBarWidth() / 2;
        // A negative y becomes the top here, with 0 as the bottom, while the library puts 0 on top
        // and y at the bottom.
        outputRect.set(e.getX() - half, e.getY(), e.getX() + half, 0);
    }

    /**
     * Returns the entry's value coordinates, unlike the library, which gives its pixel position in
     * the view.
     */
    public MPPointF getPosition(Entry e, YAxis.AxisDependency axis) { return new MPPointF(e.getX(), e.getY()); }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setTextSize(24f);
        paint.setColor(Color.BLACK);
        if (data == null) {
            canvas.drawText(noDataText, 10, getHeight() / 2f, paint);
            return;
        }
        List<IBarDataSet> sets = data.getDataSets();
        int slots = 0;
        float max = 0;
        for (IBarDataSet set : sets) {
            slots = Math.max(slots, set.getEntryCount());
            max = Math.max(max, set.getYMax());
        }
        if (slots == 0 || max <= 0) return;
        float slot = getWidth() / (float) slots;
        float bar = slot * 0.8f / sets.size();
        float base = getHeight() - 30f;
        // Bars are placed by entry index, not by entry x, unlike the library; axis on/off flags,
        // the legend and the description are never drawn here.
        for (int i = 0; i < slots; i++) {
            if (xAxis.getValueFormatter() != null) {
                paint.setColor(Color.BLACK);
                canvas.drawText(xAxis.getValueFormatter().getFormattedValue(i), i * slot, getHeight() - 4f, paint);
            }
            for (int k = 0; k < sets.size(); k++) {
                IBarDataSet set = sets.get(k);
                if (i >= set.getEntryCount()) continue;
                float y = set.getEntryForIndex(i).getY();
                float left = i * slot + slot * 0.1f + k * bar;
                float top = base - (base - 30f) * y / max;
                paint.setColor(set.getColor(i));
                canvas.drawRect(left, top, left + bar, base, paint);
                if (set.getValueFormatter() != null) {
                    paint.setColor(Color.BLACK);
                    canvas.drawText(set.getValueFormatter().getFormattedValue(y), left, top - 4f, paint);
                }
            }
        }
    }
}
