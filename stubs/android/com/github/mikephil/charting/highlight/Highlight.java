// Stand-in for MPAndroidChart (com.github.mikephil.charting): a selected value (never produced here: nothing is selectable).
package com.github.mikephil.charting.highlight;

public class Highlight {
}
