package com.b.c.c.a;

/**
 * Called when the gravity estimate moves far from the average.
 */
public interface ResetListener {
    void onReset();
}
