/*
 * Each start opens one segment: local inertia vectors and linear accelerations are captured in
 * windows 0–30, 1940–2060 and 3940–4060 ms after the start time, while GPS fixes collect in
 * samples. The first frame past 4025 ms closes the segment through finishSegment, which may emit a
 * weight-1 vector to the listener. Only state 1 counts as active, so update and addSample do
 * nothing until start is called.
 */
package com.b.c.c.a;

import com.alvivel.analysis.model.SensorData;
import com.alvivel.analysis.math.ArrayMath;
import com.alvivel.analysis.math.Vectors;
import com.b.c.b.GpsFix;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Estimates a forward vector from three local inertia vectors taken about two seconds apart
 * while the speed changes in one direction.
 */
class PhaseTracker {

    private ForwardCandidateListener listener;
    private long startTime =0;
    private int state =0;

    /**
     * Slots 0 to 2 hold the vector from each window. setAt keeps the caller's array by reference,
     * and a later frame in the same window overwrites an earlier one.
     */
    private List<double[]> bucketVectors = new ArrayList<double[]>(3);
    private List<double[]> bucketAccels = new ArrayList<double[]>(3);

    private List<GpsFix> samples = new ArrayList<>();
    private double[] forwardVector;

    public PhaseTracker(ForwardCandidateListener listener) {
        this.listener = listener;
    }

    /**
     * Clears the fixes but not the buckets; reset or a finished segment empties those.
     */
    public void start(long timeMs) {
        state = 1;
        samples.clear();
        startTime = timeMs;
    }

    public void reset() {
        state = 0;
        startTime =0;
        clearBuffers();
    }

    public boolean isActive() {
        return state ==1;
    }

    public void addSample(GpsFix sample) {
        if (isActive()) {
            samples.add(sample);
        }
    }

    public void update(long timeMs, double[] localInertia, SensorData linearAcc) {
        if (!isActive()) {
            return;
        }
        long relativeTime = timeMs - startTime;
        // Any frame at most 30 ms after start fills slot 0, including one with an earlier
        // timestamp.
        if (relativeTime <=30L) {
            setAt(bucketVectors, 0, localInertia);
            storeAcceleration(linearAcc, 0);
        } else if (relativeTime <=2060L && relativeTime >=1940L) {
            setAt(bucketVectors, 1, localInertia);
            storeAcceleration(linearAcc, 1);
        } else if (relativeTime <=4060L && relativeTime >=3940L) {
            setAt(bucketVectors, 2, localInertia);
            storeAcceleration(linearAcc, 2);
        }
        // The threshold lies inside the last window, so a frame between 4026 and 4060 ms is stored
        // in slot 2 before the segment closes. A frame past 4060 ms closes it with whatever slots
        // were filled.
        if (relativeTime > 4025L) {
            finishSegment(linearAcc);
        }
    }

    /**
     * State drops to 0 first, so later frames are ignored whatever the outcome. A vector is
     * emitted only if all three vectors agree, the accelerations are stable, there are three
     * or more GPS fixes and the speed trend is one-signed. Success sets state 2, which isActive
     * treats as inactive until the next start.
     */
    private void finishSegment(SensorData acceleration) {
        state = 0;
        if (!isDirectionConsistent(bucketVectors)) {
            clearBuffers();
            return;
        }
        if (!isAccelStable(acceleration)) {
            clearBuffers();
            return;
        }
        if (samples.size() <3) {
            clearBuffers();
            return;
        }
        if (samples.size() >=3) {
            double forwardSign = computeSlope(samples);
            // A zero slope, from a sign change or a last delta of zero, emits nothing but still
            // ends the segment.
            if (forwardSign > 0.0 || forwardSign < 0.0) {
                // Falling speed gives a negative slope, which flips every vector in the sum.
                forwardVector = sumVectors(bucketVectors, forwardSign);
                listener.onVector(forwardVector,1);
                state = 2;
            }
        }
        clearBuffers();
    }

    private void storeAcceleration(SensorData acceleration, int index) {
        if (acceleration == null) {
            return;
        }
        if (acceleration.getValues() == null) {
            return;
        }
        double norm =0;
        for (int i =0; i < acceleration.getValues().length; i++) {
            norm += Math.abs(acceleration.getValues()[i]);
        }
        // A reading whose absolute values sum below 1e-6 is not stored.
        if (Math.abs(norm) <1E-6) {
            return;
        }
        if (acceleration != null) {
            setAt(bucketAccels, index, acceleration.getValues());
        }
    }

    /**
     * Appends when the list has no more than index entries, so a skipped earlier slot shifts a
     * later value down: with slot 1 skipped, the slot 2 value lands at position 1.
     */
    private void setAt(List<double[]> doubles, int index, double[] values) {
        if (doubles.size() <= index) {
            doubles.add(values);
        } else {
            doubles.set(index, values);
        }
    }

    private void clearBuffers() {
        bucketVectors = new ArrayList<double[]>(3);
        bucketAccels = new ArrayList<double[]>(3);
        samples.clear();
    }

    /**
     * @return the last speed delta, or 0 if the sign of the deltas changes
     */
    private double computeSlope(List<GpsFix> samples) {
        // Needs a non-empty list, which finishSegment ensures. Speeds 5, 6, 7 give deltas 1 and 1
        // and return 1. Speeds 5, 6, 5.5 meet delta -0.5 after slope 1 and return 0. A zero delta
        // sets slope to 0, so the next delta of either sign passes.
        Iterator<GpsFix> sampleIterator = samples.iterator();
        GpsFix first = sampleIterator.next();
        double slope =0.0;
        while (sampleIterator.hasNext()) {
            GpsFix second = sampleIterator.next();
            double delta = second.getSpeed() - first.getSpeed();
            // within one set we don't allow the sign of the slope to change
            if (slope >0 && delta <0) {
                return 0.0;
            }
            if (slope <0 && delta >0) {
                return 0.0;
            }
            slope = delta;
            first = second;
        }
        return slope;
    }

    private boolean isAccelStable(SensorData acceleration) {
        // With fewer than three stored readings the check passes, as it also does when the closing
        // frame has no acceleration.
        if (bucketAccels.size() < 3) {
            return true;
        }
        if (acceleration != null) {
            // Each pair must differ by less than 8.0 in every component.
            if (ArrayMath.maxAbsDifference(bucketAccels.get(0), bucketAccels.get(1)) >= 8.0) {
                return false;
            }
            if (ArrayMath.maxAbsDifference(bucketAccels.get(0), bucketAccels.get(2)) >= 8.0) {
                return false;
            }
            if (ArrayMath.maxAbsDifference(bucketAccels.get(1), bucketAccels.get(2)) >= 8.0) {
                return false;
            }
        }
        return true;
    }

    private boolean isDirectionConsistent(List<double[]> vectors) {
        // A window with no vector fails the segment. Each pair must have cosine similarity above
        // 0.809.
        if (vectors.size() < 3) {
            return false;
        }
        if (Vectors.cosineSimilarity(vectors.get(0), vectors.get(1)) <= 0.809) {
            return false;
        }
        if (Vectors.cosineSimilarity(vectors.get(0), vectors.get(2)) <= 0.809) {
            return false;
        }
        if (Vectors.cosineSimilarity(vectors.get(1), vectors.get(2)) <= 0.809) {
            return false;
        }
        return true;
    }

    private double[] sumVectors(List<double[]> vectors, double forwardSign) {
        double[] sum = new double[3];
        for (double[] vector : vectors) {
            for (int i =0; i < vector.length; i++) {
                double addend = vector[i];
                if (forwardSign >0.0) {
                    sum[i] += addend;
                } else {
                    sum[i] -= addend;
                }
            }
        }
        // Scales to unit length. Three copies of (0, 1, 0) with a negative sign sum to (0, -3, 0)
        // and give (0, -1, 0).
        double norm = ArrayMath.norm(sum);
        for (int i =0; i < sum.length; i++) {
            sum[i] /= norm;
        }
        return sum;
    }

}
