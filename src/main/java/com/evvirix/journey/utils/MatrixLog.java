/*
 * Debug-level logging gated by the package-private DebugLog.isEnabled.
 */
package com.evvirix.journey.utils;

import android.util.Log;

/**
 * Log stream of the smoothed step table, under the tag "MatrixLog/<tag>"; written only while isLogEnable is set.
 */
public class MatrixLog {

    public static void log(String tag, String msg) {
        if (DebugLog.isEnabled()) {
            Log.d("MatrixLog/" + tag, msg);
        }
    }
}
