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
     * pendingType 0 means no GPS maneuver is waiting to be matched; pendingCount holds its class.
     */
    private int pendingType = 0;
    private long pendingTime = 0;
    private double pendingSpeed = 0;
    private int pendingCount;

    protected ManeuverDetector(ManeuverListener listener, SensorEventHandler src) {
        source = src;
        // Arguments map by position: step becomes confidence, dimension the type, type the class,
        // and speed the course.
        source.setResultCallback(new StepCallback() {
            @Override
            public void onStep(long time, int step, int dimension, int type, double speed) {
                ManeuverDetector.this.onManeuver(time, step, dimension, type, speed);
            }
        });

        // The sink's course argument arrives as speed: the turn score or absolute acceleration.
        this.classifier = new TurnClassifier(new ManeuverSink() {

            @Override
            public void onManeuver(long timestamp, int type, int maneuverClass, double course) {
                ManeuverDetector.this.onClassified(timestamp, type, maneuverClass, course);
            }

        });
        this.listener = listener;
    }

    public void addFix(final GpsFix fix) {
        fixHistory.add(fix);
        classifier.addFix(fix);
        source.onGpsFix(fix);
    }

    public void addSample(SampleListener sample) {
        source.onAccelerometer(sample);
    }

    public void addRaw(SensorData sample) {
        source.onSample(sample);
    }

    public void setWindowListener(WindowListener listener) {
        source.onGyroscope(listener);
    }

    private void onClassified(long timestamp, int maneuverType, int maneuverClass, double speed) {

        // Until the source is ready, GPS maneuvers are reported at once with accuracy 0 instead of
        // being held.
        if (!source.isReady()) {
            pendingType = 0;
            listener.onManeuverDetected(timestamp, 0, maneuverType, maneuverClass, speed);
            return;
        }

        // A newer GPS maneuver replaces any pending one.
        pendingType = maneuverType;
        pendingTime = timestamp;
        pendingSpeed = speed;
        pendingCount = maneuverClass;
    }

    private void onManeuver(long timestamp, int confidence, int neuronType, int maneuverClass, double course) {

        // Non-low-pass events with confidence up to 70 and class 2 or more are reported directly
        // and leave any pending GPS maneuver untouched.
        if (!MotionType.isTurn(neuronType) && confidence <= 70 && maneuverClass >= 2) {
            listener.onManeuverDetected(timestamp, confidence, neuronType, maneuverClass, course);
            return;
        }

        double speed = speedAt(timestamp);

        // With nothing pending, only class above 2 is reported, or class 2 when speed is 0 or
        // less, or above 30.
        if (pendingType == 0) {
            if (maneuverClass > 2 || (maneuverClass == 2 && (speed <= 0 || speed > 30))) {
                listener.onManeuverDetected(timestamp, confidence, neuronType, maneuverClass, course);
            }
            return;
        }

        // A pending maneuver over 5 s old has expired: it is cleared, and the sensor event is
        // handled as with nothing pending.
        if (timestamp - pendingTime > 5 * 1000) {
            pendingType = 0;
            onManeuver(timestamp, confidence, neuronType, maneuverClass, course);
            return;
        }

        // On a type mismatch, the GPS maneuver is reported with the sensor's time and confidence,
        // and the source is reset.
        if (pendingType != neuronType) {
            int type = pendingType;
            pendingType = 0;
            listener.onManeuverDetected(timestamp, confidence, type, pendingCount, pendingSpeed);
            source.reset();
            return;
        }

        // On the same type, classes are blended. Low-pass types (turns) weight the sensor 0.6, other types
        // weight GPS 0.6. For example, GPS 4 and sensor 2, low-pass: 1.6 + 1.2 = 2.8, which rounds
        // to 3.
        int neuronClass = MotionType.isTurn(neuronType) ? (int)Math.round(pendingCount * 0.4 + maneuverClass * 0.6) : (int)Math.round(pendingCount * 0.6 + maneuverClass * 0.4);
        pendingType = 0;
        listener.onManeuverDetected(timestamp, confidence, neuronType, neuronClass, course);
    }

    /**
     * Returns the accuracy field of the last fix among the newest three that falls within 3 s up
     * to timestamp, or 0 if none does. sysTime is used when positive, GPS time otherwise.
     */
    private double speedAt(long timestamp) {
        List<GpsFix> gpsFixList = fixHistory.toList();
        double speed = 0;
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
                speed = fix.getAccuracy();
            }
        }
        return speed;
    }
}
