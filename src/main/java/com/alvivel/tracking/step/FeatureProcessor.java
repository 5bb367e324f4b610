/*
 * Contract for turning a sample window into per-sample vectors and magnitudes, read back after
 * process.
 */
package com.alvivel.tracking.step;

import com.alvivel.analysis.model.SensorData;

import java.util.List;

public interface FeatureProcessor {

    void process(List<SensorData> sensorWindow, double[] localInertia, double[] gravity);

    double[] getMagnitudes();

    double[][] getFeatures();

}
