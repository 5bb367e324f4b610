/*
 * Builds a ManeuverDetector whose sensor source is a new ForwardTracker, only through create since
 * the constructor is private, and forwards sample-listener registration and smoothed-table queries
 * to that source; its SampleListener is the com.b.c.c.a type, not the com.b.b one.
 */
package com.b.c.a;

import com.b.c.c.a.ForwardTracker;
import com.b.c.c.a.SampleListener;

public class FusedManeuverDetector extends ManeuverDetector {

    private FusedManeuverDetector(ManeuverListener listener, ForwardTracker source) {
        super(listener, source);
    }

    public static FusedManeuverDetector create(ManeuverListener listener) {
        ForwardTracker src = ForwardTracker.create();
        return new FusedManeuverDetector(listener, src);
    }

    public void setTrackerListener(SampleListener listener) {
        source.setSampleListener(listener);
    }

    public double[][] getSmoothedTable() {
        return source.getSmoothedTable();
    }
}
