/*
 * Plain holder that AxisAnalyzer fills once per emitted window before handing it to the listener.
 * Each axis gets the same four statistics from its own SignalFeatures, and the magnitude comes
 * from a different part of the samples than the per-axis fields.
 */
package com.b.b;

/**
 * Per-axis features of one AxisAnalyzer window, taken from the first three values of each sample.
 */
public class WindowStats {
    /**
     * Timestamp of the newest sample in the window.
     */
    private long timestamp;
    private double xMedian;
    private double xMean;
    /**
     * 95th percentile from SignalFeatures.percentile(0.95); yQ95 and zQ95 are set the same way.
     */
    private double xQ95;
    private double xStdDev;
    private double yMedian;
    private double yMean;
    private double yQ95;
    private double yStdDev;
    private double zMedian;
    private double zMean;
    private double zQ95;
    private double zStdDev;
    /**
     * Length of the vector formed by summing values 3, 4 and 5 over the window, not by the
     * per-axis fields; it is 0 when the samples have fewer than six values.
     */
    private double magnitude;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public double getXMedian() {
        return xMedian;
    }

    public void setXMedian(double xMedian) {
        this.xMedian = xMedian;
    }

    public double getXMean() {
        return xMean;
    }

    public void setXMean(double xMean) {
        this.xMean = xMean;
    }

    public double getXQ95() {
        return xQ95;
    }

    public void setXQ95(double xQ95) {
        this.xQ95 = xQ95;
    }

    public double getXStdDev() {
        return xStdDev;
    }

    public void setXStdDev(double xStdDev) {
        this.xStdDev = xStdDev;
    }

    public double getYMedian() {
        return yMedian;
    }

    public void setYMedian(double yMedian) {
        this.yMedian = yMedian;
    }

    public double getYMean() {
        return yMean;
    }

    public void setYMean(double yMean) {
        this.yMean = yMean;
    }

    public double getYQ95() {
        return yQ95;
    }

    public void setYQ95(double yQ95) {
        this.yQ95 = yQ95;
    }

    public double getYStdDev() {
        return yStdDev;
    }

    public void setYStdDev(double yStdDev) {
        this.yStdDev = yStdDev;
    }

    public double getZMedian() {
        return zMedian;
    }

    public void setZMedian(double zMedian) {
        this.zMedian = zMedian;
    }

    public double getZMean() {
        return zMean;
    }

    public void setZMean(double zMean) {
        this.zMean = zMean;
    }

    public double getZQ95() {
        return zQ95;
    }

    public void setZQ95(double zQ95) {
        this.zQ95 = zQ95;
    }

    public double getZStdDev() {
        return zStdDev;
    }

    public void setZStdDev(double zStdDev) {
        this.zStdDev = zStdDev;
    }

    public double getMagnitude() {
        return magnitude;
    }

    public void setMagnitude(double magnitude) {
        this.magnitude = magnitude;
    }
}
