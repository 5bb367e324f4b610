// Stand-in for MPAndroidChart's AxisBase: the settings an axis keeps (range, labels, lines, colours, formatter).
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase {
    IAxisValueFormatter valueFormatter;
    float axisMinimum = Float.NaN, axisMaximum = Float.NaN;
    int labelCount = 6;
    boolean forceLabels;
    boolean drawLabels = true, drawAxisLine = true, drawGridLines = true;
    float textSize = 10f;
    int textColor, gridColor, axisLineColor;

    /** Null goes back to the default formatter. */
    public void setValueFormatter(IAxisValueFormatter valueFormatter) {
        // Null stays null here; MPAndroidChart swaps in its default formatter.
        this.valueFormatter = valueFormatter;
    }

    public void setAxisMinValue(float min) {
        axisMinimum = min;
    }

    public void setAxisMaxValue(float max) {
        axisMaximum = max;
    }

    public void setLabelCount(int count, boolean force) {
        // Stored as given; MPAndroidChart clamps the count to between 2 and 25.
        labelCount = count;
        forceLabels = force;
    }

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }
}
