package com.b.c.c.a;

/**
 * Called when the forward estimate moves far from the average.
 */
public interface ResetListener {
    void onReset();
}
