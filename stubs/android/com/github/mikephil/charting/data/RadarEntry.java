// Stand-in for MPAndroidChart's RadarEntry: a value on one radar axis, with the app's data attached.
package com.github.mikephil.charting.data;

public class RadarEntry extends Entry {
    public RadarEntry(float value, Object data) {
        super(0, value, data);
    }
}
