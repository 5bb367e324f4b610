/*
 * Device helpers: an install id read from the app's PreferenceStore and created on first use, and
 * a service start that picks the call the running Android version needs.
 */
package com.zendatix.baic.utilities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.UUID;

public class DeviceUtils {

    /** An id made once per install and kept in the preferences. */
    public static String getDeviceUuid() {
        String uuid = PreferenceStore.getInstance().getString("deviceUuid");
        // A blank stored value means no id yet, so a new random UUID is made and handed to the
        // store.
        if (AppUtils.isBlank(uuid)) {
            uuid = UUID.randomUUID().toString();
            PreferenceStore.getInstance().putString(uuid, "deviceUuid");
        }
        return uuid;
    }

    /** Starts a service that goes to the foreground: startForegroundService from Android 8 on. */
    public static void startServiceCompat(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
