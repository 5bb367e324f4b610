/*
 * Plain serializable record of one call, appended through EventDispatcher.dispatchSnapshot.
 */
package com.evvirix.journey.model;

import java.io.Serializable;

/**
 * One phone call during a journey: when it was first sampled, how long it lasted (ms), the top
 * speed (m/s), the phone's attitude (quaternion x, y, z) and the 0/1 flag. Sent as one entry of
 * "callMatrix".
 */
public class MotionSnapshot implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The time of the call's first sample.
     */
    public long time;
    public long duration;
    public float speed;
    public float q2, q3, q4;
    public float proximity;
}
