package com.b.b;

/**
 * Per-axis features of one AxisAnalyzer window, taken from the first three values of each sample.
 * For each axis, level is the median, trend the mean, upper the 95th percentile and spread the
 * standard deviation.
 */
public class WindowStats {
    /**
     * Time of the last sample stored in the window before it was emitted.
     */
    private long timestamp;
    private double xLevel;
    private double xTrend;
    private double xUpper;
    private double xSpread;
    private double yLevel;
    private double yTrend;
    private double yUpper;
    private double ySpread;
    private double zLevel;
    private double zTrend;
    private double zUpper;
    private double zSpread;
    /**
     * Length of the summed vector of sample values 3 to 5 over the window. It is a sum, not a
     * mean: 20 samples of (0.1, 0, 0) give 2.0. It is zero when no sample carries six values.
     */
    private double magnitude;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public double getXLevel() {
        return xLevel;
    }

    public void setXLevel(double xLevel) {
        this.xLevel = xLevel;
    }

    public double getXTrend() {
        return xTrend;
    }

    public void setXTrend(double xTrend) {
        this.xTrend = xTrend;
    }

    public double getXUpper() {
        return xUpper;
    }

    public void setXUpper(double xUpper) {
        this.xUpper = xUpper;
    }

    public double getXSpread() {
        return xSpread;
    }

    public void setXSpread(double xSpread) {
        this.xSpread = xSpread;
    }

    public double getYLevel() {
        return yLevel;
    }

    public void setYLevel(double yLevel) {
        this.yLevel = yLevel;
    }

    public double getYTrend() {
        return yTrend;
    }

    public void setYTrend(double yTrend) {
        this.yTrend = yTrend;
    }

    public double getYUpper() {
        return yUpper;
    }

    public void setYUpper(double yUpper) {
        this.yUpper = yUpper;
    }

    public double getYSpread() {
        return ySpread;
    }

    public void setYSpread(double ySpread) {
        this.ySpread = ySpread;
    }

    public double getZLevel() {
        return zLevel;
    }

    public void setZLevel(double zLevel) {
        this.zLevel = zLevel;
    }

    public double getZTrend() {
        return zTrend;
    }

    public void setZTrend(double zTrend) {
        this.zTrend = zTrend;
    }

    public double getZUpper() {
        return zUpper;
    }

    public void setZUpper(double zUpper) {
        this.zUpper = zUpper;
    }

    public double getZSpread() {
        return zSpread;
    }

    public void setZSpread(double zSpread) {
        this.zSpread = zSpread;
    }

    public double getMagnitude() {
        return magnitude;
    }

    public void setMagnitude(double magnitude) {
        this.magnitude = magnitude;
    }
}
