/*
 * Debug-level logging gated by the package-private DebugLog.isEnabled.
 */
package com.evvirix.journey.utils;

import android.util.Log;

/**
 * Log stream of the phone vector samples, under the tag "PhoneLog/<tag>"; written only while isLogEnable is set.
 */
public class PhoneLog {

    public static void log(String tag, String msg) {
        if (DebugLog.isEnabled()) {
            Log.d("PhoneLog/" + tag, msg);
        }
    }
}
