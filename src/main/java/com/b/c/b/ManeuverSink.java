package com.b.c.b;

public interface ManeuverSink {
    /**
     * magnitude is the turn score or the absolute acceleration.
     */
    void onManeuver(long sysTime, int maneuverType, int maneuverClass, double magnitude);
}
