/*
 * Receives each WindowStats that AxisAnalyzer emits for a window of 15 or more samples.
 */
package com.b.b;

public interface WindowListener {
    void onWindowStats(WindowStats stats);
}
