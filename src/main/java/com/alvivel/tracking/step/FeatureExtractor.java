/*
 * Turns a window of samples into gravity-removed vectors and their lengths, kept for the getters
 * until the next call.
 */
package com.alvivel.tracking.step;

import com.alvivel.analysis.math.ArrayMath;
import com.alvivel.analysis.model.SensorData;

import java.util.List;

class FeatureExtractor implements FeatureProcessor {

    private double[] magnitudes;
    private double[][] features;

    @Override
    public void process(List<SensorData> sensorWindow, double[] localInertia, double[] gravity) {
        // A null or empty window is rejected, and both getters return null until a call succeeds.
        if (sensorWindow == null || sensorWindow.isEmpty()) {
            throw new IllegalArgumentException("null input data");
        }

        // pre-allocate space for two arrays
        magnitudes = new double[sensorWindow.size()];
        features = new double[magnitudes.length][3];

        for (int i = 0; i < magnitudes.length; ++i) {
            // Replaces the preallocated row with sample i minus gravity; e.g. (0, 0, 10) minus (0,
            // 0, 9.8) gives length 0.2.
            features[i] = ArrayMath.subtract(sensorWindow.get(i).getValues(), gravity);
            magnitudes[i] = ArrayMath.norm(features[i]);
        }
    }

    @Override
    public double[] getMagnitudes() {
        return magnitudes;
    }

    @Override
    public double[][] getFeatures() {
        return features;
    }
}
