/*
 * The logging gate shared by the log classes in this package.
 */
package com.evvirix.journey.utils;

import android.util.Log;

/**
 * The recorder's log; it writes only while the app's config has isLogEnable set.
 */
public class DebugLog {

    /**
     * Package-private; a missing config means off, so nothing is logged before setConfigData.
     */
    static boolean isEnabled() {
        return JourneyConfig.journeyConfigData != null && JourneyConfig.journeyConfigData.isLogEnable;
    }

    /**
     * Writes at info level; debug below writes at debug level.
     */
    public static void log(String tag, String msg) {
        if (isEnabled()) {
            Log.i(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (isEnabled()) {
            Log.d(tag, msg);
        }
    }
}
