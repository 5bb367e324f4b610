package com.b.c.c.a;

import com.alvivel.analysis.model.SensorData;
import com.alvivel.analysis.math.ArrayMath;
import com.alvivel.analysis.math.Vectors;
import java.util.Arrays;

/**
 * Accumulates movement vectors while the start vectors stay unchanged and reports the
 * normalized sum once movement stops.
 */
class VectorAccumulator {

    private double[] accumulator ={0.0, 0.0, 0.0};
    private int stepCount;
    private int state =0;
    private ForwardCandidateListener listener;
    private double[] startVector;
    private double[] startAccel;

    public VectorAccumulator(ForwardCandidateListener listener) {
        this.listener = listener;
    }

    /**
     * Every call restarts the sum and step count, so drift is measured from the latest start.
     */
    public void start(double[] angularVelocity, SensorData acceleration) {
        state = 1;
        ArrayMath.clear(accumulator);
        stepCount = 0;
        startVector = Arrays.copyOf(angularVelocity, 3);
        if (acceleration != null) {
            startAccel = Arrays.copyOf(acceleration.getValues(), 3);
        } else {
            startAccel = null;
        }
    }

    public void stop() {
        state = 0;
    }

    public boolean isActive() {
        return state ==1;
    }

    public void update(double[] angularVelocity, SensorData acceleration,
                       double gravityDot, double[] perpendicularVector, double[] referenceVector) {
        if (!isActive()) {
            return;
        }
        // abort once the current vector drifts from the starting vector
        if (!isClose(angularVelocity, startVector, 1)) {
            state = 0;
            ArrayMath.clear(accumulator);
            return;
        }
        // The acceleration check is skipped when either reading is missing.
        if (acceleration != null && startAccel != null) {
            if (!isClose(acceleration.getValues(), startAccel, 4)) {
                state = 0;
                ArrayMath.clear(accumulator);
                return;
            }
        }
        // A gravity dot below 0.95 counts as moving. The 80th step aborts, so at most 79 vectors
        // are summed.
        if (gravityDot <0.95) {
            // give up after 80 moving steps
            stepCount ++;
            if (stepCount < 80) {
                ArrayMath.addInPlace(accumulator, perpendicularVector);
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
                // accept only vectors roughly perpendicular to the reference vector
                double candidate = Vectors.cosineSimilarity(accumulator, referenceVector);
                // Sums too aligned with the reference are dropped. A copy is passed on, since the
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
