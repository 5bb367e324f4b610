package com.b.c.c.a;

/**
 * Receives a timestamped gravity estimate plus the recent GPS speed.
 */
public interface SampleListener {
    void onSample(long timestamp, double x, double y, double z, double speed);
}
