/*
 * Immutable-looking pair of a timestamp and a values array. The array is stored and returned as
 * the same reference, so changes made through getValues are seen by every holder.
 */
package com.alvivel.analysis.model;

import java.util.Arrays;

public class SensorData {
    private long timestamp;
    private double[] values;

    public SensorData(long timestamp, double[] values) {
        this.timestamp = timestamp;
        this.values = values;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public double[] getValues() {
        return values;
    }

    @Override
    public String toString() {
        return "SensorData{" +
                "timeStamp=" + timestamp +
                ", values=" + Arrays.toString(values) +
                '}';
    }
}
