/*
 * Estimates the gravity vector from a window of smoothed accelerometer samples. Each call folds
 * the newest sample into a slow running average, and on a still-onset call also recomputes the
 * mean of the latest samples. updateGravity prefers that recent mean when it points roughly the
 * same way as the average; otherwise, after a warm-up count, it tracks the average. The estimate
 * array is returned directly and stays null until one of those branches fires.
 */
package com.alvivel.tracking.step;

import com.alvivel.analysis.math.ArrayMath;
import com.alvivel.analysis.math.Vectors;
import com.alvivel.analysis.model.SensorData;

import java.util.Arrays;
import java.util.List;

public class AveragingGravityFilter  {

    // Weight of each new sample in the long-term gravity average.
    private static final double kGravityAverageUpdateWeight = 0.001;

    private static final int kInitializeWarmupTime = 50;

    private static final int kStillStateLongestPeriod = 30;

    private static final double kStillStateGravityUpdateWeight = 0.006;

    protected double[] gravityAverage;

    protected double[] gravityEstimate;

    protected double[] recentMean;

    /**
     * Counts down once per blended sample while non-negative. The first sample only seeds the
     * average, so without a usable recent mean the estimate first appears on the 52nd call, after
     * 51 blends take it from 50 to -1.
     */
    protected int progress = kInitializeWarmupTime;

    protected VectorListener gravityListener = new NoopVectorListener();

    public void setGravityListener(VectorListener listener) {
        gravityListener = listener == null ? new NoopVectorListener() : listener;
    }

    public double[] estimateGravity(boolean isStable,
                                    List<SensorData> stableSegment,
                                    long timestamp) {
        if (stableSegment.isEmpty()) {
            return null;
        }

        if (isStable) computeRecentMean(stableSegment);

        SensorData sensorData = stableSegment.get(stableSegment.size() - 1);
        updateAverage(sensorData);

        updateGravity();

        return gravityEstimate;
    }

    protected void updateGravity() {
        // Cosine above 0.5 means the recent mean lies within 60 degrees of the long-term average;
        // once set, the recent mean is reused on every later call until the next still onset
        // replaces it.
        if (recentMean != null
                && Vectors.cosineSimilarity(recentMean, gravityAverage) > 0.5) {
            gravityEstimate = Arrays.copyOf(recentMean, 3);
        } else if (progress < 0) {
            if (gravityEstimate == null) {
                gravityEstimate = Arrays.copyOf(gravityAverage, 3);
            } else {
                ArrayMath.blend(gravityEstimate, gravityAverage, kStillStateGravityUpdateWeight);
            }
        }
    }

    private void updateAverage(SensorData accelerometerData) {
        if (gravityAverage == null) {
            gravityAverage = Arrays.copyOf(accelerometerData.getValues(), 3);
        } else {
            ArrayMath.blend(gravityAverage, accelerometerData.getValues(), kGravityAverageUpdateWeight);
            if (progress >= 0) progress--;
        }
    }

    private void computeRecentMean(List<SensorData> stableSegment) {
        double[] gravityAverage = new double[3];
        int start = stableSegment.size() > kStillStateLongestPeriod ?
                stableSegment.size() - kStillStateLongestPeriod : 0;
        for (int i = start; i < stableSegment.size(); i++) {
            ArrayMath.addInPlace(gravityAverage, stableSegment.get(i).getValues());
        }

        ArrayMath.divideInPlace(gravityAverage, kStillStateLongestPeriod);
        recentMean = gravityAverage;
    }
}
