// Stand-in for MPAndroidChart (com.github.mikephil.charting): what the chart reads from a bar series.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;

public interface IBarDataSet {
    int getEntryCount();

    BarEntry getEntryForIndex(int index);

    int getColor(int index);

    float getYMax();

    ValueFormatter getValueFormatter();

    void setValueFormatter(ValueFormatter formatter);
}
