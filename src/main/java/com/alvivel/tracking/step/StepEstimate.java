/*
 * Holds one detected step's values; the constructor leaves the timestamp at 0 until setTimestamp
 * is called.
 */
package com.alvivel.tracking.step;

class StepEstimate {
    private long timestamp;
    private int sampleLength;
    private int stepType;
    /**
     * Amplitude bin; the pipeline reports only steps where this is above 0.
     */
    private int phaseIndex;
    /**
     * Peak magnitude of the step as computed by the detector.
     */
    private double amplitude;

    public StepEstimate(int sampleLength, int stepType, int phaseIndex, double amplitude) {
        this.sampleLength = sampleLength;
        this.stepType = stepType;
        this.phaseIndex = phaseIndex;
        this.amplitude = amplitude;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getStepType() {
        return stepType;
    }

    public int getPhaseIndex() {
        return phaseIndex;
    }

    public double getAmplitude() {
        return amplitude;
    }

    public int getSampleLength() {
        return sampleLength;
    }
}
