/*
 * Returns the speed of the last listed fix no more than 5000 ms older than lastTimestamp with
 * accuracy above 0 and at most 30, else 0.
 */
package com.b.c.c.a;

import com.b.c.b.GpsFix;
import java.util.List;

public class RecentValueFinder {

    public static double findRecentSpeed(long lastTimestamp, List<GpsFix> recordBuffer) {
        double value =0;
        for (GpsFix snapshot: recordBuffer) {
            if (lastTimestamp - snapshot.getTimestamp() > 5000L) {
                continue;
            }
            if (snapshot.getAccuracy() > 0) {
                if (snapshot.getAccuracy() <= 30.0) {
                    value = snapshot.getSpeed();
                }
            }
        }
        return value;
    }

}
