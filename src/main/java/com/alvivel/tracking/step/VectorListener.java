package com.alvivel.tracking.step;

/**
 * Callback for a computed vector; NoopVectorListener is the do-nothing default.
 */
public interface VectorListener {
    void accept(double[] values);
}
