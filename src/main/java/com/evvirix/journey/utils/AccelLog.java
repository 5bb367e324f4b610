/*
 * Debug-level logging that calls DebugLog.isEnabled, which it can reach because both share a
 * package.
 */
package com.evvirix.journey.utils;

import android.util.Log;

/**
 * Log stream of the driving events, under the tag "AccelLog/<tag>"; written only while isLogEnable is set.
 */
public class AccelLog {

    public static void log(String tag, String msg) {
        if (DebugLog.isEnabled()) {
            Log.d("AccelLog/" + tag, msg);
        }
    }
}
