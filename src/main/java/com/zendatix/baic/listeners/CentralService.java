/*
 * Runs a sticky foreground service that hosts the journey detection library. Each start command
 * first posts the foreground notification, then fills the shared AppConfig.journeyConfig from
 * UserModel and hands it to the JourneyManager singleton before starting its core service. The
 * auto journey check preference is read again here, so a start request can end with the service
 * stopping itself. The two fields hold the builder and the notification built in one start
 * command; each later start command replaces both.
 */
package com.zendatix.baic.listeners;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.zendatix.baic.R;
import com.zendatix.baic.config.AppConfig;
import com.zendatix.baic.models.UserModel;
import com.zendatix.baic.utilities.DebugLog;
import com.zendatix.baic.utilities.PreferenceStore;
import com.evvirix.journey.http.listener.JourneyManager;

public class CentralService extends Service{

    private Notification notification;
    private Notification.Builder notificationBuilder;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.debug("CentralService", "---- onStartCommand ----");
        startForegroundNotification();
        configureJourney();
        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand again with a null intent; the intent is never read here, so that case
        // needs no extra handling.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.debug("CentralService", "---- onDestroy ! ----");
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 行程智能检测
     */
    private void configureJourney() {
        AppConfig.journeyConfig.isLogEnable = true;
        // The library is told to run in foreground mode only on Android O and later; below O the
        // flag is set to false explicitly, because the config object is shared and would otherwise
        // keep an earlier value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AppConfig.journeyConfig.isForeground = true;
        }else{
            AppConfig.journeyConfig.isForeground = false;
        }
        AppConfig.journeyConfig.largeIcon = R.mipmap.ic_launcher;
        AppConfig.journeyConfig.smallIcon = R.mipmap.ic_launcher;
        AppConfig.journeyConfig.title = "睿驾智行";
        AppConfig.journeyConfig.message = "与您同行";
        AppConfig.journeyConfig.secretKey = UserModel.getInstance().getSecretKey();
        AppConfig.journeyConfig.channelId = "bq_9999";
        // The numeric app ID becomes a decimal string by concatenating it with an empty string, so
        // an app ID of 42 is sent as "42".
        AppConfig.journeyConfig.userId = "" + UserModel.getInstance().getmAppId();
        JourneyManager journeyManager = JourneyManager.getInstance();
        // The config is handed over before initCoreService is called below, so the core service
        // starts with the values set just above.
        journeyManager.setConfigData(AppConfig.journeyConfig, this.getApplicationContext());
        try {
            // If the preference was turned off after the service was launched, stopSelf ends the
            // service without starting journey detection.
            if (PreferenceStore.getInstance().getBoolean("isautocheckjourney", true)) {
                journeyManager.initCoreService();
            } else {
                stopSelf();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startForegroundNotification() {
        notificationBuilder = new Notification.Builder(this);
        NotificationChannel channelNew;
        // Creating a channel that already exists is allowed on Android O and later, so repeated
        // start commands can run this block each time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelNew = new NotificationChannel("CHANNEL_ONE_ID","CHANNEL_ONE_ID",NotificationManager.IMPORTANCE_HIGH);
            channelNew.enableLights(true);
            channelNew.setLightColor(Color.RED);
            channelNew.setShowBadge(true);
            channelNew.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channelNew);
        }
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = notificationBuilder.setChannelId("CHANNEL_ONE_ID")
                    .setContentTitle("睿驾智行")
                    .setSmallIcon(R.drawable.ic_launcher).setLargeIcon(BitmapFactory.decodeResource(
                            this.getResources(), R.drawable.ic_launcher)).setPriority(Notification.PRIORITY_HIGH).build();
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification = notificationBuilder.setContentTitle("睿驾智行")
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher))
                    .setPriority(Notification.PRIORITY_HIGH).build();
        }
        // The notification ID is always 1, so every start command replaces the same foreground
        // notification instead of adding another one.
        startForeground(1, notification);
    }
}
