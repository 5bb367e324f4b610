/*
 * Contract for a filter that is fed stillness flags and readings per sample and exposes an
 * estimate vector and readiness.
 */
package com.alvivel.tracking.step;

import com.alvivel.analysis.model.SensorData;

public interface AttitudeFilter {

    void update(boolean wasStationary, boolean isStationary,
                SensorData acc, SensorData linearAcc,
                double range,
                double[] localInertia,
                double[] gravity);

    double[] getEstimate();

    boolean isReady();

    void reset();

}
