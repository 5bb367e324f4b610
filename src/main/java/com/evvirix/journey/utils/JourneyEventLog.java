/*
 * Debug-level logging gated by the package-private DebugLog.isEnabled.
 */
package com.evvirix.journey.utils;

import android.util.Log;

/**
 * Log stream of the phone-call snapshots, under the tag "JourneyEventLog/<tag>"; written only while isLogEnable is set.
 */
public class JourneyEventLog {

    public static void log(String tag, String msg) {
        if (DebugLog.isEnabled()) {
            Log.d("JourneyEventLog/" + tag, msg);
        }
    }
}
