package com.b.c.b;

public interface ManeuverSink {
    /**
     * speed carries the magnitude behind the maneuver: the turn score or absolute acceleration.
     */
    void onManeuver(long sysTime, int maneuverType, int maneuverClass, double speed);
}
