/*
 * Plain serializable sample, appended through EventDispatcher.dispatchPhoneSample.
 */
package com.evvirix.journey.model;

import java.io.Serializable;

/**
 * A published change of the phone's gravity vector (x, y, z) with the recent GPS speed (m/s).
 * Sent as one entry of "graMatrix".
 */
public class PhoneSample implements Serializable {
    private static final long serialVersionUID = 1L;

    public long time;
    public double speed;
    public double x, y, z;
}
