package com.alvivel.tracking.step;

import com.alvivel.analysis.model.SensorData;

/**
 * Updated once per sample; OrientationPipeline stops processing a sample when getEstimate returns
 * null.
 */
public interface AttitudeFilter {

    void update(boolean wasMoving, boolean isMoving,
                SensorData acc, SensorData mag,
                double gyroRange,
                double[] linearAcc,
                double[] gravity);

    double[] getEstimate();

    boolean isReady();

    void reset();

}
