// Stand-in for MPAndroidChart's Entry: one value of a chart at position x.
package com.github.mikephil.charting.data;

public class Entry {
    final float x;
    final float y;
    final Object data;

    Entry(float x, float y, Object data) {
        this.x = x;
        this.y = y;
        this.data = data;
    }
}
