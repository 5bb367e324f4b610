/*
 * Computes summary statistics and frequency features of one series of numbers. compute runs the
 * moment pass, then the sorted pass, then the spectral pass, and each stores its results in fields
 * read by the getters and toString. percentile reads sorted, so it works only after computeSorted
 * has run. toString writes the features as one comma-separated line.
 */
package com.alvivel.analysis.feature;

import com.alvivel.analysis.spectrum.Spectrum;

import java.util.Arrays;

/**
 * 从样本数据中抽取统计特征和频域特征
 */
public class SignalFeatures {
    private double[] data;
    private double stdDev;
    private double mean;
    private double median;
    private double max;
    private double min;
    private double range;
    private double iqr;
    private double rms;
    private double[] spectrum;
    private double spectralEnergy;
    private double spectralEntropy;
    private int length;
    private double[] sorted;
    private double sum;
    private double sumSquares;

    public SignalFeatures(double[] data) {
        this.data = data;
    }

    public void compute() {
        computeMoments();
        computeSorted();
        computeSpectrum();
    }

    public void computeMoments() {
        length = data.length;
        sum = 0;
        sumSquares = 0;
        for (double d : this.data) {
            sum += d;
            sumSquares += (d * d);
        }
        // An empty array gives NaN for mean and rms, because both divide by zero.
        this.mean = sum / length;
        rms = Math.sqrt(sumSquares / length);

        this.stdDev = 0.0D;
        if (length > 1) {
            for (double d : this.data) {
                this.stdDev += Math.pow(d - this.mean, 2.0D);
            }

            // Divides by length - 1, giving the sample standard deviation. A single value leaves
            // it at 0.
            this.stdDev /= length - 1;
            this.stdDev = Math.sqrt(this.stdDev);
        }
    }

    public void computeSorted() {
        this.length = data.length;
        sorted = new double[this.data.length];
        System.arraycopy(data, 0, sorted, 0, this.data.length);
        Arrays.sort(sorted);
        // An empty array throws ArrayIndexOutOfBoundsException here.
        min = sorted[0];
        max = sorted[this.data.length - 1];
        range = max - min;

        median = percentile(0.5);
        double firstQuartile = percentile(0.25);
        double thirdQuartile = percentile(0.75);
        iqr = thirdQuartile - firstQuartile;
    }

    public double percentile(double percentile) {
        length = this.data.length;
        // Interpolates linearly between neighbouring sorted values. Example: length 6 and
        // percentile 0.25 give rank 1.25, index 1 and fraction 0.25, so the result is sorted[1] +
        // 0.25 * (sorted[2] - sorted[1]).
        double rank = percentile * (length - 1);
        int retIndex = (int) rank;
        double mod = rank - retIndex;
        // When rank is almost a whole number, sorted[retIndex + 1] is never read. This matters for
        // percentile 1.0, where retIndex is already the last index.
        if (Math.abs(mod) < 1E-5) {
            return this.sorted[retIndex];
        } else {
            double superValue = this.sorted[retIndex + 1];
            double lowerValue = this.sorted[retIndex];
            return lowerValue + mod * (superValue - lowerValue);
        }
    }

    public void computeSpectrum() {
        this.length = this.data.length;
        spectrum = Spectrum.magnitudeSpectrum(this.data);

        spectralEnergy = 0.0D;
        double relativeError = 1e-7D;
        double sumAbsoluteSpectrum = 0.0D;
        double[] absoluteSpectrum = new double[this.spectrum.length];
        // Starts at 1, so the DC component is excluded from energy and entropy.
        for (int i = 1; i < spectrum.length; i++) {
            absoluteSpectrum[i] = Math.abs(spectrum[i]);

            // Magnitudes below 1e-7 are set to zero in spectrum itself and take no part in either
            // sum.
            if (absoluteSpectrum[i] < relativeError) {
                spectrum[i] = 0.0D;
                absoluteSpectrum[i] = 0.0D;
            } else {
                spectralEnergy += spectrum[i] * spectrum[i];
                sumAbsoluteSpectrum += absoluteSpectrum[i];
            }
        }

        spectralEntropy = 0.0D;

        for (int i = 1; i < this.spectrum.length; i++) {
            if (!(absoluteSpectrum[i] < relativeError)) {
                // Normalizes the kept magnitudes so they sum to 1, then adds their Shannon entropy
                // using the natural logarithm.
                absoluteSpectrum[i] /= sumAbsoluteSpectrum;
                spectralEntropy += -absoluteSpectrum[i] * Math.log(absoluteSpectrum[i]);
            }
        }
    }

    public double[] getSpectrum() {
        return spectrum;
    }

    public double getMean() {
        return mean;
    }

    public double getStdDev() {
        return stdDev;
    }

    public double getRange() {
        return range;
    }

    public double getIqr() {
        return iqr;
    }

    public double getSpectralEnergy() {
        return spectralEnergy;
    }

    public double getSpectralEntropy() {
        return spectralEntropy;
    }

    public double getMedian() {
        return median;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        // The median is not written, but rms is.
        stringBuilder.append(mean).append(',')
                .append(stdDev).append(',')
                .append(range).append(',')
                .append(iqr).append(',')
                .append(rms).append(',')
                .append(spectralEnergy).append(',')
                .append(spectralEntropy).append(',');
        // 再写入第1到第6个频谱分量(跳过直流分量)
        for (int i = 1; i < 7; i++) {
            // Writes spectrum[1] through spectrum[6], so data needs at least 12 samples; 12 gives
            // 7 spectrum entries.
            stringBuilder.append(spectrum[i])
                    .append(',');
        }
        // Removes the trailing comma left by the last component.
        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        return stringBuilder.toString();
    }
}
