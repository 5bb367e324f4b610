/*
 * Mutable state for a call in progress. It is not serializable, unlike MotionSnapshot, which
 * stores the finished values.
 */
package com.evvirix.journey.model;

/**
 * Running values of the current phone call, smoothed by JourneyLocationManager.motionTimer.
 */
public class MotionState {
    public float maxSpeed;
    public float movingFlag;
    public float qx, qy, qz;
    public float cosHeading;
    public long startTime;
    public long callingDuration;

    /**
     * Zeroes every field so that the next call starts with no leftover values.
     */
    public void reset() {
        maxSpeed = 0;
        movingFlag = 0;
        qx = 0;
        qy = 0;
        qz = 0;
        cosHeading = 0;
        startTime = 0;
        callingDuration = 0;
    }
}
