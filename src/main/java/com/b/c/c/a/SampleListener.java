package com.b.c.c.a;

/**
 * Receives a timestamped forward vector plus the recent GPS speed.
 */
public interface SampleListener {
    void onSample(long timestamp, double x, double y, double z, double speed);
}
