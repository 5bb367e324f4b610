/*
 * Detects turns, hard accelerations and hard decelerations from a stream of GPS fixes and reports
 * each to a ManeuverSink. addFix filters fixes, keeps the last two accepted ones in previousFix
 * and lastFix, and derives speed and acceleration from them; fixes 2 to 3 s apart go through
 * onSparseFix, and gaps over 3 s restart the history. classify tries a turn first, then
 * acceleration or deceleration with limits chosen by whether speed is above 10. Each emitted
 * maneuver makes addFix ignore fixes for the next 8000 ms of GPS time.
 */
package com.b.c.b;

import com.alvivel.analysis.event.MotionType;
import com.alvivel.analysis.math.Vectors;

public class TurnClassifier {
    /**
     * The two most recent accepted fixes, previousFix older than lastFix; reset sets both to null.
     */
    private GpsFix previousFix;
    private GpsFix lastFix;
    private ManeuverSink listener;
    /**
     * GPS timestamp before which fixes are ignored; emitManeuver sets it 8000 ms past the reported
     * fix.
     */
    private long suppressUntil;

    /**
     * Thresholds searched by Vectors.insertionIndex; index 0 means no turn is reported.
     */
    private static final double[] turnLimits = new double[]{3.8, 4.2};
    /**
     * For each pair, passing index 0 gives class 3 and passing index 1 gives class 4; the High
     * pairs apply above speed 10, the Low pairs otherwise, and deceleration pairs are negative.
     */
    private static final double[] accelHighLimits = new double[]{2.4, 2.6};
    private static final double[] accelLowLimits = new double[]{3.0, 3.2};
    private static final double[] decelHighLimits = new double[]{-3.7, -4.0};
    private static final double[] decelLowLimits = new double[]{-4.3, -4.6};

    public TurnClassifier(final ManeuverSink listener) {
        this.listener = listener;
    }

    public void addFix(GpsFix fix) {
        // Works on a copy so stored history does not change with the caller's object.
        fix = fix.copy();

        //忽略抑制窗口内的点
        if (fix.getTimestamp() < suppressUntil) {
            return;
        }

        //忽略gps不准的点
        if ((fix.getAccuracy() > 30) || fix.getAccuracy() <= 0 || fix.getLatitude() <= 0 || fix.getLongitude() <= 0) {
            return;
        }

        //角速度计算跳过第一个点
        if (lastFix == null) {
            lastFix = fix;
            return;
        }

        //忽略时间倒退的点
        if (fix.getTimestamp() < lastFix.getTimestamp()) {
            return;
        }

        // Never negative, since earlier fixes were rejected above.
        long intervalMs = fix.getTimestamp() - lastFix.getTimestamp();

        //忽略间隔超过的3s的点
        if (intervalMs > 3000) {
            // The history restarts from this fix, so three more accepted close fixes are needed
            // before the general path runs.
            reset();
            lastFix = fix;
            return;
        }

        //间隔在2~3s的要特殊计算
        if (intervalMs >= 2000) {
            onSparseFix(intervalMs, fix);
            return;
        } else if (previousFix == null) {
            // With only one earlier fix, a close second fix just extends the history.
            previousFix = lastFix;
            lastFix = fix;
            return;
        }

        // Change per second from previousFix to fix, e.g. speed 10 to 13 over 1000 ms gives 3.0.
        double acceleration = 1000 * (fix.getSpeed() - previousFix.getSpeed()) / (fix.getTimestamp() - previousFix.getTimestamp());
        // Time-weighted mix of three speeds, e.g. 10, 12 and 14 at 0, 1000 and 2000 ms give (10000
        // + 24000 + 14000) / 4000 = 12.
        double speed = (previousFix.getSpeed() * (lastFix.getTimestamp() - previousFix.getTimestamp()) +
                lastFix.getSpeed() * (fix.getTimestamp() - previousFix.getTimestamp()) +
                fix.getSpeed() * (fix.getTimestamp() - lastFix.getTimestamp())) / (2 * (fix.getTimestamp() - previousFix.getTimestamp()));

        // The weighted speed is also the turn speed, so turns need it above 5.
        classify(fix, speed, acceleration, speed, fix.getSpeed());

        previousFix = lastFix;
        lastFix = fix;
    }

    private void onSparseFix(long interval, GpsFix fix) {
        // Over the single sparse interval; the plain average speed is used and turnSpeed is 0, so
        // no turn can be reported here.
        double acceleration = 1000 * (fix.getSpeed() - lastFix.getSpeed()) / interval;
        double speed = (lastFix.getSpeed() + fix.getSpeed()) / 2;

        classify(fix, speed, acceleration, 0, fix.getSpeed());

        previousFix = lastFix;
        lastFix = fix;
    }

    private void classify(GpsFix fix, double speed, double acceleration, double turnSpeed, double currentSpeed) {
        // A turn needs turnSpeed above 5 and the current fix faster than 2.
        if (turnSpeed > 5 && currentSpeed > 2) {
            // change1 is the course change from previousFix to lastFix, change2 from lastFix to
            // fix.
            double change1 = angleDelta(lastFix.getCourse(), previousFix.getCourse());
            double change2 = angleDelta(fix.getCourse(), lastFix.getCourse());

            // Both changes must turn the same way; a zero change in either skips the turn check.
            if (sameSign(change1, change2)) {
                double diff = Math.abs(change1 + change2);
                // Turn speed times angular rate in radians per second across both intervals; e.g.
                // 20 degrees over 2000 ms at speed 10 gives about 0.1745 × 10 = 1.745.
                double score = turnSpeed * (diff * Math.PI / 180 / (fix.getTimestamp() - previousFix.getTimestamp()) * 1000);
                int turnClass = Vectors.insertionIndex(turnLimits, score);

                // A score below the first limit falls through to the acceleration checks.
                if (turnClass > 0) {
                    emitManeuver(fix, MotionType.TURN.getCode(), turnClass + 1, score);
                    return;
                }
            }
        }

        // Above speed 10 the limits are smaller in size; e.g. acceleration 2.5 gives class 3 at
        // speed 12 but nothing at speed 8.
        if (speed > 10) {
            if (acceleration > accelHighLimits[0]) {
                int accelClass = (acceleration > accelHighLimits[1]) ? 4 : 3;
                emitManeuver(fix, MotionType.ACCELERATION.getCode(), accelClass, acceleration);
            } else if (acceleration < decelHighLimits[0]) {
                int decelClass = (acceleration < decelHighLimits[1]) ? 4 : 3;
                // Deceleration is reported as a positive magnitude.
                emitManeuver(fix, MotionType.DECELERATION.getCode(), decelClass, Math.abs(acceleration));
            }
        } else {
            if (acceleration > accelLowLimits[0]) {
                int accelClass = (acceleration > accelLowLimits[1]) ? 4 : 3;
                emitManeuver(fix, MotionType.ACCELERATION.getCode(), accelClass, acceleration);
            } else if (acceleration < decelLowLimits[0]) {
                int decelClass = (acceleration < decelLowLimits[1]) ? 4 : 3;
                emitManeuver(fix, MotionType.DECELERATION.getCode(), decelClass, Math.abs(acceleration));
            }
        }
    }

    private void emitManeuver(GpsFix fix, int maneuverType, int maneuverClass, double magnitude) {
        // The sink gets system time while suppression uses GPS time.
        listener.onManeuver(fix.getSysTime(), maneuverType, maneuverClass, magnitude);
        suppressUntil = fix.getTimestamp() + 8000;
    }

    private void reset() {
        lastFix = null;
        previousFix = null;
    }

    private static boolean sameSign(double num1, double num2) {
        return num1 > 0 && num2 > 0 || num1 < 0 && num2 < 0;
    }

    /**
     * Wraps the difference across north, e.g. 10 and 350 give -340, returned as 20.
     */
    private double angleDelta(double angle1, double angle2) {
        double difference = angle1 - angle2;

        if (difference > 180) {
            return difference - 360;
        } else if (difference < -180) {
            return difference + 360;
        }

        return difference;
    }
}
