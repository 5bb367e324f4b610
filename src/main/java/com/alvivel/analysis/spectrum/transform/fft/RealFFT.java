package com.alvivel.analysis.spectrum.transform.fft;

/**
 * Real-valued FFT of a fixed length. The wave table is prepared once in the
 * constructor and reused for every transform, which works in place.
 */
public class RealFFT extends RealFFTKernel {

    private int size;
    /**
     * The transform length, kept as a double.
     */
    public double length;

    private double[] wk;


    /**
     * Creates a new RealFFT instance
     *
     * @param n size of realFFT
     */
    public RealFFT(int n) {
        // Each instance allocates its own table of 2n+15 doubles. For n = 8 that is 31.
        if (wk == null || wk.length != 2 * n + 15) {
            wk = new double[2 * n + 15];
        }
        this.size = n;
        this.length = n;
        initWaveTable(this.size, this.wk);
    }

    /**
     * @param aData data transformed in place; its length must match the wave table
     */
    public void transform(double[] aData) {
        // Only arrays of exactly n values are accepted. Transform overwrites them in place.
        if (aData.length != this.size) {
            throw new IllegalArgumentException("The norm of data can not match that of the wavetable");
        }
        forwardTransform(this.size, aData, this.wk);
    }

}
