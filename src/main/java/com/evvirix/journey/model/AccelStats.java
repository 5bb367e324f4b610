/*
 * Plain serializable holder for one window's statistics. It has no logic, and its producer sets
 * each field directly.
 */
package com.evvirix.journey.model;

import java.io.Serializable;

/**
 * Per-axis statistics of one sensor window (median, mean, 95th percentile, standard deviation),
 * plus the magnitude of the window's linear acceleration. Sent as one entry of a point's "gS".
 */
public class AccelStats implements Serializable {
    /**
     * A fixed id lets stored copies deserialize again.
     */
    private static final long serialVersionUID = 1L;

    public long time;
    public double medianX, meanX, q95X, sdX;
    public double medianY, meanY, q95Y, sdY;
    public double medianZ, meanZ, q95Z, sdZ;
    public double magnitude;
}
