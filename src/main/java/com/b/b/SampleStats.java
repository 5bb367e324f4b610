package com.b.b;

/**
 * Features of one window of acceleration magnitudes, filled by MagnitudeAnalyzer. There, trend
 * holds the mean, level the median, slope the standard deviation, curvature the range, amplitude
 * the interquartile range, phase the spectral energy and offset the spectral entropy.
 */
public class SampleStats {
    /**
     * Time of the newest sample in the window.
     */
    private long timestamp;
    private double trend;
    private double level;
    private double slope;
    private double curvature;
    private double amplitude;
    private double phase;
    private double offset;
    /**
     * coef1 to coef4 hold spectrum entries 1 to 4; entry 0 is not kept.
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

    public double getTrend() {
        return trend;
    }

    public void setTrend(double trend) {
        this.trend = trend;
    }

    public double getLevel() {
        return level;
    }

    public void setLevel(double level) {
        this.level = level;
    }

    public double getSlope() {
        return slope;
    }

    public void setSlope(double slope) {
        this.slope = slope;
    }

    public double getCurvature() {
        return curvature;
    }

    public void setCurvature(double curvature) {
        this.curvature = curvature;
    }

    public double getAmplitude() {
        return amplitude;
    }

    public void setAmplitude(double amplitude) {
        this.amplitude = amplitude;
    }

    public double getPhase() {
        return phase;
    }

    public void setPhase(double phase) {
        this.phase = phase;
    }

    public double getOffset() {
        return offset;
    }

    public void setOffset(double offset) {
        this.offset = offset;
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
