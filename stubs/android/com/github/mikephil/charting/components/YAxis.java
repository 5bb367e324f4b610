// Stand-in for MPAndroidChart's YAxis: a value axis, with where its labels go and the space kept above the top.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    YAxisLabelPosition position;
    float spaceTop = 10f;

    public enum YAxisLabelPosition {
        OUTSIDE_CHART
    }

    public void setPosition(YAxisLabelPosition position) {
        this.position = position;
    }

    /** Percent of the range. */
    public void setSpaceTop(float percent) {
        spaceTop = percent;
    }
}
