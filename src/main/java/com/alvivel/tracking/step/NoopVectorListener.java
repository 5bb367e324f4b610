package com.alvivel.tracking.step;

/**
 * Discards every vector; the default when no listener is supplied.
 */
class NoopVectorListener implements VectorListener {
    @Override
    public void accept(double[] values) {
        // Do nothing - this is a no-op implementation
    }
}
