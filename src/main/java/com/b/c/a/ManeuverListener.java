package com.b.c.a;

public interface ManeuverListener {
    /**
     * stepLength is the sensor step's length in samples, 0 when a GPS maneuver is reported before
     * the sensor source is ready. magnitude is the step's peak acceleration, or the GPS turn score
     * or absolute acceleration.
     */
    void onManeuverDetected(long systemTime, int stepLength, int maneuverType, int maneuverClass, double magnitude);
}
