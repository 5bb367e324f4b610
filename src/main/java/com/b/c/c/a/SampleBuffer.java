/*
 * Keeps up to 100 magnitude and vector pairs in a ring, where head is the next write slot and
 * count the number filled, and reads them back oldest first. process either seeds the whole ring
 * from a 100-frame series, storing each reading minus gravity, or appends one local inertia vector
 * and its norm.
 */
package com.b.c.c.a;

import com.alvivel.analysis.model.SensorData;
import com.alvivel.analysis.math.ArrayMath;
import com.alvivel.tracking.step.FeatureProcessor;
import java.util.Arrays;
import java.util.List;

/**
 * Buffers magnitudes and sample vectors in a ring of 100 entries.
 */
class SampleBuffer implements FeatureProcessor {

    private double[] magnitudes = new double[100];
    private double[][] vectors;

    private int count;
    private int head;

    SampleBuffer() {
        vectors = new double[100][3];
    }

    @Override
    public void process(List<SensorData> series, double[] localInertia, double[] gravity) {
        // Seeding happens only on an empty buffer given exactly 100 frames, storing
        // gravity-removed readings. Every other call appends the local inertia vector.
        if (count ==0 && series.size() ==100) {
            magnitudes = new double[series.size()];
            vectors = new double[magnitudes.length][3];
            for (int i = 0; i < magnitudes.length; i++) {
                double[] current = series.get(i).getValues();
                double[] col = ArrayMath.subtract(current, gravity);
                vectors[i] = col;
                magnitudes[i] = ArrayMath.norm(col);
            }
            count = 100;
            head =0;
        } else {
            double mag = ArrayMath.norm(localInertia);
            magnitudes[head] = mag;
            vectors[head] = localInertia;
            // Wraps the write slot, so head 99 becomes 0. Once the ring is full, each write drops
            // the oldest entry.
            head++;
            if (head >= 100) {
                head -= 100;
            }
            count++;
            if (count > 100) {
                count = 100;
            }
        }
    }

    @Override
    public double[] getMagnitudes() {
        // Before the ring fills, head equals count, so the first count slots are already in order.
        if (count < 100) {
            return Arrays.copyOf(magnitudes, count);
        }
        double[] rotated = new double[100];
        // Once full, head marks the oldest entry. With head 30, slot 30 comes first and slot 29
        // last.
        for (int index = 0; index<count; index++) {
            int pos = head + index;
            if (pos >= 100) {
                pos -= 100;
            }
            rotated[index] = magnitudes[pos];
        }
        return rotated;
    }

    @Override
    public double[][] getFeatures() {
        if (count < 100) {
            // The copy shares the stored rows, as does the rotated array below.
            return Arrays.copyOf(vectors, count);
        }
        double[][] rotated = new double[100][3];
        for (int index =0; index < count; index++) {
            int pos = head + index;
            if (pos >= 100) {
                pos -= 100;
            }
            rotated[index] = vectors[pos];
        }
        return rotated;
    }

}
