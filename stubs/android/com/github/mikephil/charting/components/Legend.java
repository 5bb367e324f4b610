// Stand-in for MPAndroidChart's Legend: where a chart's legend goes and the size of its colour forms.
package com.github.mikephil.charting.components;

public class Legend {
    LegendPosition position;
    float formSize = 8f;

    public enum LegendPosition {
        RIGHT_OF_CHART_INSIDE
    }

    public void setPosition(LegendPosition position) {
        this.position = position;
    }

    public void setFormSize(float formSize) {
        this.formSize = formSize;
    }
}
