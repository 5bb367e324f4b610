/*
 * Runs each raw sample through validation, smoothing, a stillness test, gravity estimation, an
 * attitude filter and feature extraction, then a step detector whose hits go to the result
 * callback. A sample can stop early on invalid input, no smoothed output, no gravity or attitude
 * estimate, or the post-step cooldown. The stationary flag and cooldown counter carry state
 * between samples, and the ring buffers hold the recent smoothed samples and GPS fixes read by the
 * gravity filter and detector.
 */
package com.alvivel.tracking.step;

import com.b.b.AxisAnalyzer;
import com.b.b.MagnitudeAnalyzer;
import com.b.b.WindowListener;
import com.alvivel.analysis.buffer.LinkedRingBuffer;
import com.alvivel.analysis.model.SensorData;
import com.b.c.b.GpsFix;
import com.b.c.c.a.SampleListener;

import java.util.Arrays;
import java.util.List;

public class OrientationPipeline implements SensorEventHandler {

    /**
     * The target interface to transfer the processed data to.
     */
    protected SampleListener sink;

    private StepCallback resultCallback;

    /**
     * Only the 5 newest GPS fixes are kept; they go to the step detector on every detection
     * attempt.
     */
    protected LinkedRingBuffer<GpsFix> recordBuffer = new LinkedRingBuffer<>(5);

    /**
     * The number of samples received so far.
     */
    private int sampleCount = 0;

    /**
     * Smooths the accelerometer outputs.
     */
    private com.alvivel.analysis.extract.FeatureExtractor smoother = new com.alvivel.analysis.extract.FeatureExtractor(8);

    /**
     * Stores the recent smoothed samples in a FIFO queue.
     */
    private LinkedRingBuffer<SensorData> sampleWindow
            = new LinkedRingBuffer<>(100);

    /**
     * Stillness result from the previous sample, so a change between samples can be detected.
     */
    private boolean stationary = false;

    private AveragingGravityFilter averager = new AveragingGravityFilter();

    private StepDetector stepDetector = new StepDetector();

    private StabilityChecker stabilityChecker = new StabilityChecker();

    private AttitudeFilter attitudeFilter = new StillnessGravityFilter();

    private FeatureProcessor featureExtractor = new FeatureExtractor();

    private MagnitudeAnalyzer accelerationTracker = new MagnitudeAnalyzer();

    private AxisAnalyzer rawSampleTracker = new AxisAnalyzer();

    /**
     * Samples left to skip before detection runs again after a reported step.
     */
    private int cooldown;

    protected long lastTimestamp;

    /**
     * The field initialisers run first and these two are then replaced; passing a null attitude
     * filter makes isReady return false.
     */
    protected OrientationPipeline(AttitudeFilter attitudeFilter, FeatureProcessor featureExtractor) {
        this.attitudeFilter = attitudeFilter;
        this.featureExtractor = featureExtractor;
    }

    @Override
    public void setSampleListener(SampleListener listener) {
        this.sink = listener;
    }

    @Override
    public void setResultCallback(StepCallback callback) {
        this.resultCallback = callback;
    }

    @Override
    public void setSampleStatsListener(com.b.b.SampleListener listener) {
        accelerationTracker.setListener(listener);
    }

    @Override
    public void setWindowListener(WindowListener listener) {
        rawSampleTracker.setListener(listener);
    }

    @Override
    public boolean isReady() {
        return attitudeFilter == null ? false : attitudeFilter.isReady();
    }

    @Override
    public void reset() {
        attitudeFilter.reset();
    }

    protected void setAverager(AveragingGravityFilter averager) {
        this.averager = averager;
    }

    @Override
    public void onGpsFix(GpsFix fix) {
        recordBuffer.add(fix);
    }

    @Override
    public void onSample(SensorData data) {
        // Counted before validation, so rejected samples are included.
        sampleCount++;

        if (!isValidSample(data)) return;

        lastTimestamp = data.getTimestamp();

        rawSampleTracker.addSample(data);

        // The first three values form the accelerometer reading; the later stages use its smoothed
        // copy, and its timestamp stamps a reported step.
        SensorData acc = new SensorData(data.getTimestamp(),
                                        Arrays.copyOfRange(data.getValues(), 0, 3));

        // Values 3..5, when present, are passed on as linearAcc; otherwise linearAcc is null.
        SensorData linearAcc = data.getValues().length >= 6 ?
                new SensorData(data.getTimestamp(),
                               Arrays.copyOfRange(data.getValues(), 3, 6)) : null;

        SensorData smoothedAcc = smoother.extract(acc);
        // Without a smoothed sample nothing downstream runs, though the raw tracker has already
        // seen this sample.
        if (smoothedAcc == null) {
            return;
        }

        accelerationTracker.addSample(smoothedAcc);

        sampleWindow.add(smoothedAcc);

        boolean wasStationary = stationary;
        List<SensorData> stableSegment = sampleWindow.toList();
        stationary = stabilityChecker.isStationary(stableSegment);
        // True only on the sample where stillness begins, which is when the gravity filter
        // recomputes its recent mean.
        boolean isStable = (!wasStationary && stationary);
        double[] gravity = averager.estimateGravity(
                isStable,
                stableSegment,
                smoothedAcc.getTimestamp());

        if (gravity == null) {
            // We haven't warmed up yet, nothing to do.
            return;
        }

        // Gravity-removed vector for the newest sample, passed to the attitude filter and the
        // feature processor.
        double[] localInertiaVector = subtractGravity(smoothedAcc, gravity);

        attitudeFilter.update(wasStationary, stationary,
                smoothedAcc, linearAcc,
                stabilityChecker.getRange(),
                localInertiaVector,
                gravity);

        double[] globalForwardDirection = attitudeFilter.getEstimate();

        if (globalForwardDirection == null) {
            return;
        }

        // Runs even during cooldown, so the features always reflect the current window.
        featureExtractor.process(stableSegment,
                                 localInertiaVector,
                                 gravity);

        // Each sample that gets this far lowers the cooldown by one, so after a step 100 such
        // samples are skipped before detection resumes.
        if ( cooldown > 0 ) {
            cooldown--;
            return;
        }

        double[] magnitudes = featureExtractor.getMagnitudes();
        double[][] stepVectors = featureExtractor.getFeatures();

        StepEstimate stepEstimate = stepDetector.detectStep(stepVectors,
                                                            magnitudes,
                                                            globalForwardDirection,
                                                            gravity,
                                                            data.getTimestamp(),
                                                            recordBuffer.toList());

        // Steps in phase bin 0 are dropped and start no cooldown.
        if (stepEstimate != null && stepEstimate.getPhaseIndex() > 0) {
            stepEstimate.setTimestamp(acc.getTimestamp());

            cooldown = 100;

            resultCallback.onStep(stepEstimate.getTimestamp(),
                                  stepEstimate.getSampleLength(),
                                  stepEstimate.getStepType(),
                                  stepEstimate.getPhaseIndex(),
                                  stepEstimate.getAmplitude());
        }
    }

    private boolean isValidSample(SensorData data) {
        // Rejects null input, fewer than three values, or a reading whose first three components
        // are all within 1e-6 of zero; e.g. (0, 0, 0.00001) is accepted.
        if (data == null || data.getValues() == null) return false;
        boolean nz = false;
        if (data.getValues().length >= 3) {
            nz = !(Math.abs(data.getValues()[0]) < 0.000001)
                    || !(Math.abs(data.getValues()[1]) < 0.000001)
                    || !(Math.abs(data.getValues()[2]) < 0.000001);
        }
        return nz;
    }

    private double[] subtractGravity(SensorData acc, double[] gravity) {
        double[] localInertiaVector = new double[3];
        double[] linearValues = acc.getValues();
        // Uses only the first three components; e.g. (0.1, 0.2, 9.9) minus (0, 0, 9.8) gives (0.1,
        // 0.2, 0.1).
        for (int i = 0; i < 3; i++) {
            localInertiaVector[i] = linearValues[i] - gravity[i];
        }
        return localInertiaVector;
    }

    @Override
    public double[][] getSmoothedTable() {
        return stepDetector.getSmoothedTable();
    }

}
