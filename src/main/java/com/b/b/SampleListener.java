/*
 * Receives each SampleStats that MagnitudeAnalyzer computes from a drained batch.
 */
package com.b.b;

public interface SampleListener {
    void onSampleStats(SampleStats stats);
}
