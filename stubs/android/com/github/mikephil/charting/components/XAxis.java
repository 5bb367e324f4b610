// Stand-in for MPAndroidChart's XAxis: an axis along the chart's width, with where its labels go.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    XAxisPosition position;

    public enum XAxisPosition {
        BOTTOM
    }

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }
}
