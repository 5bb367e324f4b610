/*
 * Keeps a direction estimate that starts as (0, 0, -1) and changes only when a still phase ends
 * well. update reads the two flags: one transition opens a still phase and takes the first reading
 * and the optional second reading as references, the other marks motion. While still,
 * updateStillness sums the supplied vectors; drift or a timeout ends the phase, and a range of
 * 0.95 or more ends it once the sum reaches length 1, blending the normalised sum in when its
 * cosine with down exceeds 0.7071.
 */
package com.alvivel.tracking.step;

import com.alvivel.analysis.math.ArrayMath;
import com.alvivel.analysis.math.Vectors;
import com.alvivel.analysis.model.SensorData;

import java.util.Arrays;

class StillnessGravityFilter implements AttitudeFilter {

    private static final int kStillStateLongestPeriod = 80;
    private static final int kStationary = 0;
    private static final int kMoving = 1;
    private static final int kUnknown = 2;

    private static final double kMaxGyroError = 1.0;
    private static final double kMaxMagneticError = 8.;
    private static final double kStableGyroThreshold = 0.95;

    private static final double[] downAxis = new double[] { 0.0, 0.0, -1.0 };

    private int state = kUnknown;
    private int stillCount;
    private double[] accumulator = Arrays.copyOf(downAxis, 3);
    private double[] gyroBias, magBias;
    private double[] gravity = Arrays.copyOf(downAxis, 3);

    @Override
    public void update(boolean wasMoving, boolean isMoving,
                       SensorData acc, SensorData mag,
                       double gyroRange,
                       double[] linearAcc,
                       double[] gravity) {
        // The first flag true and the second false opens a still phase; the state starts unknown,
        // so nothing accumulates before that.
        if (wasMoving && !isMoving) {
            Arrays.fill(accumulator, 0);
            state = kStationary;
            stillCount = 0;
            gyroBias = acc.getValues();
            if (mag != null) {
                magBias = mag.getValues();
            }
        } else if (!wasMoving && isMoving) {
            Arrays.fill(accumulator, 0);
            state = kMoving;
        }

        if (state == kStationary) {
            updateStillness(acc.getValues()[0], mag, gyroRange, linearAcc);
        }
    }

    private void updateStillness(double gyroOutput,
                                 SensorData mag,
                                 double gyroRange,
                                 double[] linearAcc) {
        // Only the first component is compared; a change of 1.0 or more, or a change of 8 or more
        // on any axis of the second reading, ends the phase.
        double gyroError = Math.abs(gyroOutput - gyroBias[0]);
        double magneticError = mag != null ?
                ArrayMath.maxAbsDifference(mag.getValues(), magBias) : 0.0;

        if (gyroError >= kMaxGyroError || magneticError >= kMaxMagneticError) {
            Arrays.fill(accumulator, 0);
            state = kMoving;
            return;
        }

        if (gyroRange < kStableGyroThreshold) {
            stillCount++;
            // At most 79 vectors are summed; the 80th low-range call clears the sum and ends the
            // phase without touching the estimate.
            if (stillCount < kStillStateLongestPeriod) {
                ArrayMath.addInPlace(accumulator, linearAcc);
            } else {
                ArrayMath.clear(accumulator);
                state = kMoving;
                return;
            }
        } else {
            double norm = ArrayMath.norm(accumulator);
            if (norm >= 1.0f) {
                ArrayMath.divideInPlace(accumulator, norm);
                state = kMoving;
                if (Vectors.cosineSimilarity(accumulator, downAxis) > 0.7071)
                    ArrayMath.blend(gravity, accumulator, 0.5);
            }
        }
    }

    @Override
    public double[] getEstimate() {
        return gravity;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void reset() {
    }
}
