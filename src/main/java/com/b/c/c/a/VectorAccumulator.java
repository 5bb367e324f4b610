package com.b.c.c.a;

import com.alvivel.analysis.model.SensorData;
import com.alvivel.analysis.math.ArrayMath;
import com.alvivel.analysis.math.Vectors;
import java.util.Arrays;

/**
 * Accumulates local inertia vectors while the accelerations stay near their start values and
 * reports the normalized sum once the range reaches 0.95.
 */
class VectorAccumulator {

    private double[] accumulator ={0.0, 0.0, 0.0};
    private int stepCount;
    private int state =0;
    private ForwardCandidateListener listener;
    private double[] startAcc;
    private double[] startLinearAcc;

    public VectorAccumulator(ForwardCandidateListener listener) {
        this.listener = listener;
    }

    /**
     * Every call restarts the sum and step count, so drift is measured from the latest start.
     */
    public void start(double[] acc, SensorData linearAcc) {
        state = 1;
        ArrayMath.clear(accumulator);
        stepCount = 0;
        startAcc = Arrays.copyOf(acc, 3);
        if (linearAcc != null) {
            startLinearAcc = Arrays.copyOf(linearAcc.getValues(), 3);
        } else {
            startLinearAcc = null;
        }
    }

    public void stop() {
        state = 0;
    }

    public boolean isActive() {
        return state ==1;
    }

    public void update(double[] acc, SensorData linearAcc,
                       double range, double[] localInertia, double[] gravity) {
        if (!isActive()) {
            return;
        }
        // abort once the acceleration drifts from its start value
        if (!isClose(acc, startAcc, 1)) {
            state = 0;
            ArrayMath.clear(accumulator);
            return;
        }
        // The linear acceleration check is skipped when either reading is missing.
        if (linearAcc != null && startLinearAcc != null) {
            if (!isClose(linearAcc.getValues(), startLinearAcc, 4)) {
                state = 0;
                ArrayMath.clear(accumulator);
                return;
            }
        }
        // A range below 0.95 adds the vector. The 80th step aborts, so at most 79 vectors are
        // summed.
        if (range <0.95) {
            // give up after 80 steps
            stepCount ++;
            if (stepCount < 80) {
                ArrayMath.addInPlace(accumulator, localInertia);
            } else {
                ArrayMath.clear(accumulator);
                state = 0;
                return;
            }
        } else {
            // A sum of length at least 1 ends accumulation with state 2, even when the cosine
            // check rejects it.
            double perpStableVectorNorm = ArrayMath.norm(accumulator);
            if (perpStableVectorNorm >= 1) {
                state = 2;
                // accept only vectors roughly perpendicular to gravity
                double candidate = Vectors.cosineSimilarity(accumulator, gravity);
                // Sums too aligned with gravity are dropped. A copy is passed on, since the
                // next start or abort clears the accumulator in place.
                if (candidate > -0.3826834323 && candidate < 0.354604887) {
                    ArrayMath.divideInPlace(accumulator, perpStableVectorNorm);
                    listener.onVector(Arrays.copyOf(accumulator, 3), 0);
                }
            }
        }
    }

    /**
     * Compares only as many components as currentVector has.
     */
    private boolean isClose(double[] currentVector, double[] startVector, double tolerance) {
        for (int index = 0; index < currentVector.length; index++) {
            if (Math.abs(currentVector[index] - startVector[index]) > tolerance) {
                return false;
            }
        }
        return true;
    }

}
