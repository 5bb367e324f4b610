// Stand-in for MPAndroidChart's RadarDataSet: radar entries with their label, line and fill settings.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;

import java.util.List;

public class RadarDataSet implements IRadarDataSet {
    final List<RadarEntry> entries;
    final String label;
    float lineWidth;
    int color;
    int fillColor;
    boolean drawValues = true;
    boolean drawFilled;
    int fillAlpha;

    public RadarDataSet(List<RadarEntry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public void setLineWidth(float lineWidth) {
        // Kept as given; MPAndroidChart clamps the width and turns it from dp into pixels.
        this.lineWidth = lineWidth;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public void setDrawValues(boolean drawValues) {
        this.drawValues = drawValues;
    }

    public void setDrawFilled(boolean drawFilled) {
        this.drawFilled = drawFilled;
    }

    public void setFillAlpha(int fillAlpha) {
        this.fillAlpha = fillAlpha;
    }
}
