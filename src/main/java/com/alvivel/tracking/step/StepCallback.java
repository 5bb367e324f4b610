/*
 * Receives each detected step's timestamp, length, type, phase and amplitude.
 */
package com.alvivel.tracking.step;

public interface StepCallback {

    void onStep(long timestamp,
                int sampleSize,
                int stepType,
                int phase,
                double amplitude);
}
