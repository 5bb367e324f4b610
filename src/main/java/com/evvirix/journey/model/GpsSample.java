/*
 * Plain serializable holder for one window's features. It has no logic, and each field is set
 * directly.
 */
package com.evvirix.journey.model;

import java.io.Serializable;

/**
 * Features of one window of acceleration magnitudes: spectral energy and entropy, interquartile
 * range, median, mean, range, standard deviation and spectrum bins 1 to 4. Sent as one entry of a
 * point's "gF".
 */
public class GpsSample implements Serializable {
    /**
     * A fixed id lets stored copies deserialize again.
     */
    private static final long serialVersionUID = 1L;

    public long time;
    public double energy, entropy, iqr, median, mean, range, std;
    public double l1, l2, l3, l4;
}
