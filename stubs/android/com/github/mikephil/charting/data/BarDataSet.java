// Stand-in for MPAndroidChart (com.github.mikephil.charting): one series of bars with its colours and value formatter.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

public class BarDataSet implements IBarDataSet {
    protected List<Integer> mColors = new ArrayList<>(List.of(Color.rgb(140, 234, 255)));
    private final List<BarEntry> entries;
    private ValueFormatter valueFormatter;

    /**
     * The label is dropped, unlike the library, which keeps it as the set's name; a null list here
     * makes the first entry count call throw, where the library substitutes an empty list.
     */
    public BarDataSet(List<BarEntry> yVals, String label) { entries = yVals; }

    @Override
    public int getEntryCount() { return entries.size(); }

    @Override
    public BarEntry getEntryForIndex(int index) { return entries.get(index); }

    @Override
    public int getColor(int index) { return mColors.get(index % mColors.size()); }

    public List<Integer> getColors() { return mColors; }

    public void setColors(List<Integer> colors) { mColors = colors; }

    @Override
    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (BarEntry entry : entries) max = Math.max(max, entry.getY());
        return max;
    }

    @Override
    public ValueFormatter getValueFormatter() { return valueFormatter; }

    @Override
    public void setValueFormatter(ValueFormatter formatter) { valueFormatter = formatter; }

    public void setDrawIcons(boolean enabled) {
    }
}
