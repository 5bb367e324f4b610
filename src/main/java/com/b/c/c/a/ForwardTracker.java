package com.b.c.c.a;

import com.b.c.b.GpsFix;
import com.alvivel.tracking.step.FeatureProcessor;
import com.alvivel.tracking.step.OrientationPipeline;
import com.alvivel.tracking.step.SensorEventHandler;
import com.alvivel.tracking.step.VectorListener;

/**
 * Tracks the forward vector and reports each changed gravity estimate, together with the recent
 * speed, to the sample listener.
 */
public class ForwardTracker extends OrientationPipeline implements SensorEventHandler {

    private final VectorEstimator estimator;

    /**
     * Forwards each published gravity estimate, with the recent speed, to the sample listener.
     */
    private VectorListener gravityListener = new VectorListener() {
        @Override
        public void accept(double[] gravity) {
            // Without a sink, published vectors are dropped.
            if (sink == null){
                return;
            }
            // Speed comes from the latest accurate fix within 5 s of lastTimestamp, or 0.
            sink.onSample(
                    lastTimestamp,
                    gravity[0], gravity[1], gravity[2],
                    RecentValueFinder.findRecentSpeed(lastTimestamp, recordBuffer.toList()));
        }
    };

    private ForwardTracker(VectorEstimator estimator, FeatureProcessor featureProcessor) {
        super(estimator, featureProcessor);
        this.estimator = estimator;
        // A reset from the filter clears the estimator at once, bypassing the two-call count in
        // reset().
        setAverager(new ForwardFilter(gravityListener, new ResetListener() {
            @Override
            public void onReset() {
                estimator.forceReset();
            }
        }));
    }

    /**
     * Creates a tracker ready to use.
     *
     * @return tracker ready to use
     */
    public static ForwardTracker create() {
        VectorEstimator tracker = new VectorEstimator();
        return new ForwardTracker(tracker, new SampleBuffer());
    }

    @Override
    public void onGpsFix(GpsFix gpsFix) {
        // Each fix also goes to the estimator, where PhaseTracker uses its speed trend.
        super.onGpsFix(gpsFix);
        estimator.addSample(gpsFix);
    }

}
