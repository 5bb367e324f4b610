/*
 * Turns raw sensor events into shared values. Each accelerometer event updates a low-pass gravity
 * estimate, publishes fresh raw and linear samples, sets
 * JourneyLocationManager.linearAcceleration, runs step detection and recomputes the azimuth.
 * Magnetic events also recompute the azimuth, and rotation vectors write the quaternion. All
 * results live in statics, so readers see the latest event.
 */
package com.evvirix.journey.utils;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.evvirix.journey.location.JourneyLocationManager;
import com.evvirix.journey.model.GravitySample;

import java.util.ArrayList;

/**
 * The listener JourneyLocationManager registers for its sensors. It keeps the latest readings in
 * statics for the sample timer, counts walking steps and fills JourneyLocationManager's attitude
 * values (quaternion as [w, x, y, z], azimuth in radians, linearAcceleration).
 */
public class SensorHub implements SensorEventListener {

    /**
     * The raw accelerometer reading, gravity included. OrientationPipeline smooths slots 0-2 of
     * each SensorData, estimates gravity from them and subtracts it. A new object per reading, so
     * a kept sample does not change.
     */
    public static GravitySample accel = new GravitySample();
    /**
     * The reading minus its low-pass (gravity) part.
     */
    public static GravitySample linearAccel = new GravitySample();
    /**
     * Counts every step since the class loaded; nothing here resets it.
     */
    public static int stepCount;

    private static SensorHub instance;

    /**
     * Iterated over a copy, so a listener can add listeners during onStep.
     */
    private final ArrayList<StepListener> stepListeners = new ArrayList<>();
    /**
     * The gravity estimate; null until the first accelerometer event.
     */
    private float[] lowPass;
    private float[] magnetic;
    /**
     * Hysteresis flag: set above 11.5, cleared only below 9.
     */
    private boolean aboveStepLevel;
    private long lastStepTime;

    public interface StepListener {
        void onStep();
    }

    public static SensorHub getInstance() {
        if (instance == null) {
            instance = new SensorHub();
        }
        return instance;
    }

    public void addStepListener(StepListener listener) {
        stepListeners.add(listener);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Readings are stamped with the wall clock, not with the event's own timestamp.
        long now = System.currentTimeMillis();
        float[] v = event.values;
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                if (lowPass == null) {
                    // The first reading seeds the filter, so it does not ramp up from zero.
                    lowPass = new float[]{v[0], v[1], v[2]};
                }
                for (int i = 0; i < 3; i++) {
                    // Each reading moves the estimate 20% of the way toward it, e.g. 9.8 and a
                    // reading of 10.8 give 10.0.
                    lowPass[i] = 0.8f * lowPass[i] + 0.2f * v[i];
                }
                accel = new GravitySample(now, v[0], v[1], v[2]);
                linearAccel = new GravitySample(now, v[0] - lowPass[0], v[1] - lowPass[1], v[2] - lowPass[2]);
                JourneyLocationManager.linearAcceleration = (float) Math.sqrt(linearAccel.x * linearAccel.x
                        + linearAccel.y * linearAccel.y + linearAccel.z * linearAccel.z);
                // The magnitude includes gravity, so a phone at rest reads about 9.8, which lies
                // between the step thresholds.
                countStep(Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]), now);
                // The filtered vector is used as gravity for the rotation matrix.
                updateAzimuth();
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                magnetic = new float[]{v[0], v[1], v[2]};
                updateAzimuth();
                break;
            case Sensor.TYPE_ROTATION_VECTOR:
                // Fills the shared quaternion array in place.
                SensorManager.getQuaternionFromVector(JourneyLocationManager.quaternion, v);
                break;
            default:
                // The proximity reading is not used by the recorder.
                break;
        }
    }

    /**
     * A step is the magnitude rising above 11.5 m/s² after it fell below 9, at most one every
     * 250 ms.
     */
    private void countStep(double magnitude, long now) {
        // Example: 8.5 clears the flag, 12 then counts one step, and further readings above 9
        // count nothing until one drops below 9.
        if (magnitude < 9) {
            aboveStepLevel = false;
        } else if (magnitude > 11.5 && !aboveStepLevel) {
            aboveStepLevel = true;
            // A crossing that comes too soon still sets the flag, so it is spent without counting
            // a step.
            if (now - lastStepTime >= 250) {
                lastStepTime = now;
                stepCount++;
                for (StepListener listener : new ArrayList<>(stepListeners)) {
                    listener.onStep();
                }
            }
        }
    }

    private void updateAzimuth() {
        if (lowPass == null || magnetic == null) {
            return;
        }
        float[] rotation = new float[9];
        // getRotationMatrix returns false, for instance in free fall; the previous azimuth then
        // stays.
        if (SensorManager.getRotationMatrix(rotation, null, lowPass, magnetic)) {
            float[] orientation = new float[3];
            SensorManager.getOrientation(rotation, orientation);
            // Azimuth around the vertical axis, in radians.
            JourneyLocationManager.azimuth = orientation[0];
        }
    }

    /**
     * Accuracy changes are ignored.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
