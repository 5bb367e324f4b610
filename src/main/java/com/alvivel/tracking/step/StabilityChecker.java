/*
 * Decides stillness from the spread of the last 30 samples and keeps that spread for callers.
 */
package com.alvivel.tracking.step;

import com.alvivel.analysis.model.SensorData;

import java.util.List;

class StabilityChecker {

    private double range;

    public boolean isStationary(List<SensorData> sensorWindow) {
        // With fewer than 30 samples the answer is false and the stored range keeps its previous
        // value, initially 0.
        if (sensorWindow.size() < 30) {
            return false;
        }
        computeRange(sensorWindow);
        return isRangeSmall();
    }

    private boolean isRangeSmall() {
        final double kStableStableAccelerationRange = 0.12;
        // A range of 0.12 or less counts as still; e.g. axis spreads 0.05, 0.11 and 0.08 give
        // range 0.11 and true.
        return !(range > kStableStableAccelerationRange);
    }

    private void computeRange(List<SensorData> sensorWindow) {
        double[] maxValues = {-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        double[] minValues = {Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE};

        int end = sensorWindow.size();
        int begin = end - 30;

        for (int i = begin; i < end; i++) {
            double[] values = sensorWindow.get(i).getValues();
            for (int j = 0 ; j < 3; j++) {
                if (maxValues[j] < values[j]) {
                    maxValues[j] = values[j];
                }
                if (minValues[j] > values[j]) {
                    minValues[j] = values[j];
                }
            }
        }
        // The range is the largest single-axis spread, not a combined norm.
        range = 0;
        for (int i = 0; i < 3; i++) {
            double r = maxValues[i] - minValues[i];
            if (r > range) {
                range = r;
            }
        }
    }

    public double getRange() {
        return range;
    }
}
