package com.b.c.a;

public interface ManeuverListener {
    /**
     * accuracy is 0 when a GPS maneuver is reported before the sensor source is ready.
     */
    void onManeuverDetected(long systemTime, int accuracy, int maneuverType, int maneuverClass, double speed);
}
