package com.b.c.c.a;

import com.alvivel.analysis.buffer.LinkedRingBuffer;
import com.alvivel.analysis.model.SensorData;
import com.alvivel.analysis.math.ArrayMath;
import com.alvivel.analysis.math.Vectors;
import com.b.c.b.GpsFix;
import com.alvivel.tracking.step.AttitudeFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Estimates the forward vector in the device coordinate frame.
 *
 * Collects candidate vectors from a {@link VectorAccumulator} and a {@link PhaseTracker} and
 * averages the first cluster of similar candidates into the forward vector, which is held
 * until it is reset.
 */
class VectorEstimator implements AttitudeFilter {

    private VectorAccumulator filter;
    private PhaseTracker segmenter;
    private double[] forward = null;
    /**
     * Both histories keep the last 7 entries in step, so a weight shares its vector's position.
     */
    private LinkedRingBuffer<double[]> vectorHistory = new LinkedRingBuffer<double[]>(7);
    private LinkedRingBuffer<Integer> weightHistory = new LinkedRingBuffer<Integer>(7);
    private int resetCount = 0;

    public VectorEstimator() {
        ForwardCandidateListener listener = new ForwardCandidateListener() {
            /**
             * Captures vector into a memory for forward cluster selection.
             *
             * @param vector a normalized 3d vector
             */
            @Override
            public void onVector(double[] vector, int weight) {
                System.out.println("vector " + weight + " " + vector[0] + "," + vector[1] + "," + vector[2]);
                vectorHistory.add(vector);
                weightHistory.add(weight);
                findForwardCluster();
            }
        };
        filter = new VectorAccumulator(listener);
        segmenter = new PhaseTracker(listener);
    }

    public void addSample(GpsFix sample) {
        segmenter.addSample(sample);
    }

    /**
     * Feeds one sensor frame to the accumulator and the phase tracker while no forward vector
     * has been found.
     */
    @Override
    public void update(boolean wasStationary, boolean isStationary,
                       SensorData acc, SensorData linearAcc,
                       double range, double[] localInertia,
                       double[] gravity) {
        // Once a forward vector exists, frames are ignored until a reset clears it.
        if (forward != null) {
            return;
        }
        // Turning stationary stops both trackers, and starting to move restarts the accumulator.
        // Moving on with a local inertia norm above 1.6 starts a segment, but only if neither
        // tracker is active.
        if (isStationary) {
            if (!wasStationary) {
                filter.stop();
                segmenter.reset();
            }
        } else if (wasStationary) {
            filter.start(acc.getValues(), linearAcc);
        } else if (!filter.isActive() && !segmenter.isActive() && ArrayMath.norm(localInertia) > 1.6) {
            segmenter.start(acc.getTimestamp());
        }
        // Both are fed every frame and each ignores frames while inactive.
        filter.update(acc.getValues(), linearAcc, range, localInertia, gravity);
        segmenter.update(acc.getTimestamp(), localInertia, linearAcc);
    }

    /**
     * Looks for a vector among the first three in the history with at least three similar later
     * vectors and sets the forward vector from that cluster.
     */
    private void findForwardCluster() {
        if (isReady()) {
            return;
        }
        // Four vectors is the least that lets an anchor have three later matches.
        if (vectorHistory.getSize() < 4) {
            return;
        }
        List<double[]> vectors = vectorHistory.toList();
        List<Integer> weights = weightHistory.toList();
        // Only the first three entries act as anchors. Later entries count only as matches with
        // cosine above 0.7071.
        for (int i=0; i<3; i++) {
            double[] anchor = vectors.get(i);
            int sum = 0 + weights.get(i);
            List<double[]> candidates = new ArrayList<double[]>();
            for (int k = i+1; k < vectors.size(); k++) {
                if (Vectors.cosineSimilarity(anchor, vectors.get(k)) > 0.7071) {
                    candidates.add(vectors.get(k));
                    sum += weights.get(k);
                }
            }
            if (candidates.size() >= 3) {
                // A nonzero sum means at least one vector in the cluster came from PhaseTracker.
                if (sum != 0) {
                    setForward(anchor, candidates);
                    return;
                }
            }
        }
        forward = null;
    }

    /**
     * Calculate the instantaneous forward vector estimate
     *
     * @param anchor  a vector from the cluster
     * @param similarVectors  vectors similar to anchor
     */
    private void setForward(double[] anchor, List<double[]> similarVectors) {
        // Plain mean of the anchor and its matches, not rescaled to unit length.
        double[] summ = Arrays.copyOf(anchor, 3);
        for (double[] similar: similarVectors) {
            ArrayMath.addInPlace(summ, similar);
        }
        ArrayMath.divideInPlace(summ, similarVectors.size() +1);
        forward = summ;
        System.out.println(" forward vector " + forward[0] + "," + forward[1] + "," + forward[2]);
        resetCount = 0;
    }

    /**
     * @return the forward vector, or null if none has been found
     */
    @Override
    public double[] getEstimate() {
        return forward;
    }

    /**
     * Whether a forward vector has been found.
     *
     * @return true if a vector has been found
     */
    @Override
    public boolean isReady() {
        return forward != null;
    }

    /**
     * Counts reset requests and forgets the estimate from the second request on.
     */
    @Override
    public void reset() {
        resetCount++;
        if (resetCount > 1) {
            forceReset();
        }
    }
    /**
     * Also empties both histories, so clustering starts over from new candidates.
     */
    public void forceReset() {
        forward = null;
        resetCount = 0;
        vectorHistory.clear();
        weightHistory.clear();
    }

}
