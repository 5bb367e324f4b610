/*
 * Plain holder whose setters MagnitudeAnalyzer calls once per flushed batch before passing it to
 * the listener; every value comes from SignalFeatures computed over the batch's magnitudes, except
 * the timestamp. Fields not set keep their default 0.
 */
package com.b.b;

/**
 * Features of one window of acceleration magnitudes, filled by MagnitudeAnalyzer.
 */
public class SampleStats {
    /**
     * Timestamp of the last sample in the batch, not the first.
     */
    private long timestamp;
    private double mean;
    private double median;
    private double stdDev;
    /**
     * range, iqr and the spectral values are copied as SignalFeatures returns them, with no
     * scaling here.
     */
    private double range;
    private double iqr;
    private double spectralEnergy;
    private double spectralEntropy;
    /**
     * coef1 to coef4 hold entries 1 to 4 of the batch's spectrum; entry 0 is not kept anywhere.
     */
    private double coef1;
    private double coef2;
    private double coef3;
    private double coef4;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public double getMean() {
        return mean;
    }

    public void setMean(double mean) {
        this.mean = mean;
    }

    public double getMedian() {
        return median;
    }

    public void setMedian(double median) {
        this.median = median;
    }

    public double getStdDev() {
        return stdDev;
    }

    public void setStdDev(double stdDev) {
        this.stdDev = stdDev;
    }

    public double getRange() {
        return range;
    }

    public void setRange(double range) {
        this.range = range;
    }

    public double getIqr() {
        return iqr;
    }

    public void setIqr(double iqr) {
        this.iqr = iqr;
    }

    public double getSpectralEnergy() {
        return spectralEnergy;
    }

    public void setSpectralEnergy(double spectralEnergy) {
        this.spectralEnergy = spectralEnergy;
    }

    public double getSpectralEntropy() {
        return spectralEntropy;
    }

    public void setSpectralEntropy(double spectralEntropy) {
        this.spectralEntropy = spectralEntropy;
    }

    public double getCoef1() {
        return coef1;
    }

    public void setCoef1(double coef1) {
        this.coef1 = coef1;
    }

    public double getCoef2() {
        return coef2;
    }

    public void setCoef2(double coef2) {
        this.coef2 = coef2;
    }

    public double getCoef3() {
        return coef3;
    }

    public void setCoef3(double coef3) {
        this.coef3 = coef3;
    }

    public double getCoef4() {
        return coef4;
    }

    public void setCoef4(double coef4) {
        this.coef4 = coef4;
    }
}
