package com.b.c.a;

import com.alvivel.analysis.buffer.LinkedRingBuffer;
import com.alvivel.analysis.model.SensorData;
import com.alvivel.analysis.event.MotionType;
import com.b.b.SampleListener;
import com.b.b.WindowListener;
import com.b.c.b.GpsFix;
import com.b.c.b.ManeuverSink;
import com.b.c.b.TurnClassifier;
import com.alvivel.tracking.step.SensorEventHandler;
import com.alvivel.tracking.step.StepCallback;

import java.util.List;

/**
 * Merges GPS maneuvers from TurnClassifier with sensor maneuvers from the SensorEventHandler and
 * reports both through one ManeuverListener.
 */
public class ManeuverDetector {
    private LinkedRingBuffer<GpsFix> fixHistory = new LinkedRingBuffer<>(5);
    private TurnClassifier classifier;
    private ManeuverListener listener;
    protected SensorEventHandler source;

    /**
     * pendingType 0 means no GPS maneuver is waiting to be matched.
     */
    private int pendingType = 0;
    private long pendingTime = 0;
    private double pendingMagnitude = 0;
    private int pendingClass;

    protected ManeuverDetector(ManeuverListener listener, SensorEventHandler src) {
        source = src;
        source.setResultCallback(new StepCallback() {
            @Override
            public void onStep(long timestamp, int sampleSize, int stepType, int phase, double amplitude) {
                ManeuverDetector.this.onManeuver(timestamp, sampleSize, stepType, phase, amplitude);
            }
        });

        this.classifier = new TurnClassifier(new ManeuverSink() {

            @Override
            public void onManeuver(long timestamp, int maneuverType, int maneuverClass, double magnitude) {
                ManeuverDetector.this.onClassified(timestamp, maneuverType, maneuverClass, magnitude);
            }

        });
        this.listener = listener;
    }

    public void addFix(final GpsFix fix) {
        fixHistory.add(fix);
        classifier.addFix(fix);
        source.onGpsFix(fix);
    }

    public void setSampleStatsListener(SampleListener listener) {
        source.setSampleStatsListener(listener);
    }

    public void addRaw(SensorData sample) {
        source.onSample(sample);
    }

    public void setWindowListener(WindowListener listener) {
        source.setWindowListener(listener);
    }

    private void onClassified(long timestamp, int maneuverType, int maneuverClass, double magnitude) {

        // Until the source is ready, GPS maneuvers are reported at once with step length 0 instead
        // of being held.
        if (!source.isReady()) {
            pendingType = 0;
            listener.onManeuverDetected(timestamp, 0, maneuverType, maneuverClass, magnitude);
            return;
        }

        // A newer GPS maneuver replaces any pending one.
        pendingType = maneuverType;
        pendingTime = timestamp;
        pendingMagnitude = magnitude;
        pendingClass = maneuverClass;
    }

    private void onManeuver(long timestamp, int stepLength, int maneuverType, int maneuverClass, double magnitude) {

        // Non-turn events of up to 70 samples and class 2 or more are reported directly and leave
        // any pending GPS maneuver untouched.
        if (!MotionType.isTurn(maneuverType) && stepLength <= 70 && maneuverClass >= 2) {
            listener.onManeuverDetected(timestamp, stepLength, maneuverType, maneuverClass, magnitude);
            return;
        }

        double accuracy = accuracyAt(timestamp);

        // With nothing pending, only class above 2 is reported, or class 2 when the GPS accuracy
        // is 0 or less, or above 30.
        if (pendingType == 0) {
            if (maneuverClass > 2 || (maneuverClass == 2 && (accuracy <= 0 || accuracy > 30))) {
                listener.onManeuverDetected(timestamp, stepLength, maneuverType, maneuverClass, magnitude);
            }
            return;
        }

        // A pending maneuver over 5 s old has expired: it is cleared, and the sensor event is
        // handled as with nothing pending.
        if (timestamp - pendingTime > 5 * 1000) {
            pendingType = 0;
            onManeuver(timestamp, stepLength, maneuverType, maneuverClass, magnitude);
            return;
        }

        // On a type mismatch, the GPS maneuver is reported with the sensor's time and step length,
        // and the source is reset.
        if (pendingType != maneuverType) {
            int type = pendingType;
            pendingType = 0;
            listener.onManeuverDetected(timestamp, stepLength, type, pendingClass, pendingMagnitude);
            source.reset();
            return;
        }

        // On the same type, classes are blended. Turns weight the sensor 0.6, other types
        // weight GPS 0.6. For example, GPS 4 and sensor 2, a turn: 1.6 + 1.2 = 2.8, which rounds
        // to 3.
        int blendedClass = MotionType.isTurn(maneuverType) ? (int)Math.round(pendingClass * 0.4 + maneuverClass * 0.6) : (int)Math.round(pendingClass * 0.6 + maneuverClass * 0.4);
        pendingType = 0;
        listener.onManeuverDetected(timestamp, stepLength, maneuverType, blendedClass, magnitude);
    }

    /**
     * Returns the accuracy field of the last fix among the newest three that falls within 3 s up
     * to timestamp, or 0 if none does. sysTime is used when positive, GPS time otherwise.
     */
    private double accuracyAt(long timestamp) {
        List<GpsFix> gpsFixList = fixHistory.toList();
        double accuracy = 0;
        for (int i = 0; i < gpsFixList.size(); i++) {
            GpsFix fix = gpsFixList.get(i);
            if (fix.getSysTime() > 0) {
                if (fix.getSysTime() > timestamp || fix.getSysTime() < timestamp - 3000) {
                    continue;
                }
            } else {
                if (fix.getTimestamp() > timestamp || fix.getTimestamp() < timestamp - 3000) {
                    continue;
                }
            }

            if (i > gpsFixList.size() - 4) {
                accuracy = fix.getAccuracy();
            }
        }
        return accuracy;
    }
}
