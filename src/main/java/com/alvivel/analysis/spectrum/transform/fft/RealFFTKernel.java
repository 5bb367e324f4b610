/*
 * Computes the real-input DFT directly, in O(n²). initWaveTable fills 2n table values for one n,
 * and forwardTransform reads them to overwrite data with the packed bins, so both calls must use
 * the same n.
 */
package com.alvivel.analysis.spectrum.transform.fft;

/**
 * Forward transform of real data, packed as [Re0, Re1, Im1, Re2, Im2, ..., (Re n/2 for even n)],
 * with Re k = sum x j cos(2 pi jk/n) and Im k = -sum x j sin(2 pi jk/n). The wave table keeps the
 * n cosines and n sines of 2 pi j/n.
 */
public abstract class RealFFTKernel {

    protected void initWaveTable(int n, double[] wk) {
        for (int j = 0; j < n; j++) {
            double angle = 2 * Math.PI * j / n;
            wk[j] = Math.cos(angle);
            wk[n + j] = Math.sin(angle);
        }
    }

    protected void forwardTransform(int n, double[] data, double[] wk) {
        if (n < 2) {
            return;
        }
        // A scratch buffer, because every bin needs the whole untouched input.
        double[] out = new double[n];
        for (int k = 0; k <= n / 2; k++) {
            double re = 0, im = 0;
            for (int j = 0; j < n; j++) {
                // j*k is formed as a long so it cannot overflow int; mod n picks the table angle,
                // e.g. n=4, j=3, k=2 gives 6 % 4 = 2.
                int index = (int) ((long) j * k % n);
                re += data[j] * wk[index];
                im -= data[j] * wk[n + index];
            }
            if (k == 0) {
                out[0] = re;
            } else if (2 * k == n) {
                out[n - 1] = re;
            } else {
                out[2 * k - 1] = re;
                out[2 * k] = im;
            }
        }
        // The packed layout has exactly n slots for both odd and even n.
        System.arraycopy(out, 0, data, 0, n);
    }
}
