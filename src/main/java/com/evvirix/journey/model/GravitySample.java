/*
 * Plain serializable value for one reading; nothing here changes it after it is built.
 */
package com.evvirix.journey.model;

import java.io.Serializable;

/**
 * One timestamped three-axis sensor reading.
 */
public class GravitySample implements Serializable {
    private static final long serialVersionUID = 1L;

    public long time;
    public double x, y, z;

    /**
     * Gives a zero time and zero axes, which is the first value of SensorHub's statics.
     */
    public GravitySample() {
    }

    public GravitySample(long time, double x, double y, double z) {
        this.time = time;
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
