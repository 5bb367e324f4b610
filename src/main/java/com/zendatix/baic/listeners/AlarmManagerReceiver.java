/*
 * Any broadcast that reaches this receiver re-initialises the JPush client, saves its registration
 * ID on the shared UserModel, and may start CentralService. The service starts only when the auto
 * journey check preference is on, and it defaults to true; CentralService reads the same key again
 * and stops itself if it is off.
 */
package com.zendatix.baic.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.zendatix.baic.models.UserModel;
import com.zendatix.baic.utilities.DeviceUtils;
import com.zendatix.baic.utilities.AppUtils;
import com.zendatix.baic.utilities.DebugLog;
import com.zendatix.baic.utilities.PreferenceStore;

public class AlarmManagerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.debug("AlarmManagerReceiver", "restart action == " + intent.getAction());
        restartService(context);
    }


    public void restartService(Context context) {
        JPushInterface.setDebugMode(true);
        JPushInterface.init(context);
        saveDeviceToken(context);
        // A user counts as logged in only with a non-blank secret key and an app ID above zero;
        // otherwise the JPush setup still runs but no service is started.
        if(!AppUtils.isBlank(UserModel.getInstance().getSecretKey()) && UserModel.getInstance().getmAppId() > 0){
            if (PreferenceStore.getInstance().getBoolean("isautocheckjourney", true)) {
                Intent journeyService = new Intent(context, CentralService.class);
                DeviceUtils.startServiceCompat(context, journeyService);
            }
        }
    }

    private void saveDeviceToken(Context context) {
        UserModel.getInstance().setmDeviceToken(JPushInterface.getRegistrationID(context));
        UserModel.getInstance().save();
    }
}
