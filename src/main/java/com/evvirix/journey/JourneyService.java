/*
 * Runs journey tracking as a long-lived started service. On the first start command it makes sure
 * a JourneyConfigData exists, posts the foreground notification built from that config when
 * needed, initializes the shared JourneyLocationManager with the TelephonyManager and starts
 * tracking. It then registers a receiver for the manual start, manual stop and call-status
 * broadcasts. On API 21 and above it passes the start intent to JourneyJobService; on older
 * versions it holds a partial wake lock instead. onDestroy undoes these steps: it destroys the
 * tracker client, unregisters the receiver and releases any wake lock.
 */
package com.evvirix.journey;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.evvirix.journey.location.JourneyLocationManager;
import com.evvirix.journey.model.JourneyConfigData;
import com.evvirix.journey.utils.DebugLog;
import com.evvirix.journey.utils.JourneyConfig;

/**
 * 行程追踪服务
 */
public class JourneyService extends Service
{
    //通知管理器
    private NotificationManager notificationManager = null;
    //8.0通知渠道是否已创建
    boolean channelCreated = false;
    //通知构建器
    private Notification.Builder notificationBuilder;
    //通知
    private Notification notification;


    //定位追踪器
    private JourneyLocationManager journeyTracker;


    /**
     * Binding always throws UnsupportedOperationException, so the service can only be used as a
     * started service through onStartCommand.
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Setup runs only while journeyTracker is null, so later start commands to a live instance
     * just return START_STICKY. After the system recreates the service the field is null again and
     * everything is rebuilt.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        //创建定位服务
        if (journeyTracker == null)
        {
            // The config must exist before startForegroundNotification, which reads its title,
            // message, icons and noticeId. When nothing has set it, a default JourneyConfigData is
            // used.
            if (JourneyConfig.journeyConfigData == null)
            {
                JourneyConfig.journeyConfigData = new JourneyConfigData();
            }

            // On API 26 and above the foreground notification is posted whatever isForeground
            // says; below that, only when isForeground is true.
            if (JourneyConfig.journeyConfigData.isForeground || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                startForegroundNotification();
            }

            //电话状态监听
            TelephonyManager phoneManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

            // The tracker is a shared singleton. initialize must run before startTracking so the
            // tracker has this context and the TelephonyManager, and onDestroy reaches the same
            // instance through getInstance.
            journeyTracker = JourneyLocationManager.getInstance();
            journeyTracker.initialize(this, phoneManager);

            //开启定位服务
            journeyTracker.startTracking();

            //注册广播接收
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.evvirix.journey.Manual_Start_Journey_Action");
            filter.addAction("com.evvirix.journey.Manual_Stop_Journey_Action");
            filter.addAction("com.evvirix.journey.Calling_Status_Change_Action");
            // RECEIVER_NOT_EXPORTED exists from API 33 and keeps broadcasts from other apps out of
            // this receiver; earlier versions use the two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            {
                registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            }
            else
            {
                registerReceiver(receiver, filter);
            }



			// From API 21 the incoming start intent, with any action and extras it carries, is
			// retargeted at JourneyJobService and started. Below 21 a partial wake lock keeps the
			// CPU running instead.
			if( Build.VERSION.SDK_INT >= 21)
			{
				// A service restarted under START_STICKY can receive a null intent, so an empty
				// one is made to carry the target class.
				if (intent == null) {

					intent = new Intent();

				}

				//启动JobService
				intent.setClass(this, JourneyJobService.class);
				this.startService(intent);
			}
			else
			{
				//加锁，防止程序休眠
				acquireWakeLock();
			}

        }


        // START_STICKY asks the system to recreate the service after it is killed, which reruns
        // the setup above.
        return START_STICKY;
    }

    /**
     *
     * 创建前台服务
     *
     */
    public void startForegroundNotification()
    {
        //针对8.0应用特性创建通知
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            if (notificationManager == null)
            {
                notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
            }

            // The package name serves as the channel id, and the API 26 builder below must use the
            // same id for the notification to land in this channel.
            String id = this.getPackageName();
            // channelCreated is per instance, so each service instance registers the channel once
            // before building.
            if (!channelCreated)
            {
                String channelName = "BackgroundLocation";
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel channel = new NotificationChannel(id, channelName, importance);
                channel.enableLights(false);
                channel.setLightColor(Color.BLUE);
                channel.setShowBadge(false);
                notificationManager.createNotificationChannel(channel);

                channelCreated = true;
            }
            notificationBuilder = new Notification.Builder(this, id);
            notification = notificationBuilder
                    .setContentTitle(JourneyConfig.journeyConfigData.title)
                    .setContentText(JourneyConfig.journeyConfigData.message)
                    .setSmallIcon(JourneyConfig.journeyConfigData.smallIcon)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), JourneyConfig.journeyConfigData.largeIcon))
                    .build();
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            // API 16 to 25 have no channels, so PRIORITY_HIGH on the notification itself ranks it
            // instead.
            notificationBuilder = new Notification.Builder(this);
            notification = notificationBuilder
                    .setContentTitle(JourneyConfig.journeyConfigData.title)
                    .setContentText(JourneyConfig.journeyConfigData.message)
                    .setSmallIcon(JourneyConfig.journeyConfigData.smallIcon)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), JourneyConfig.journeyConfigData.largeIcon))
                    .setPriority(Notification.PRIORITY_HIGH)
                    .build();
        }
        else
        {
            // Below API 16 Notification.Builder has no build(), so getNotification() produces the
            // notification.
            notificationBuilder = new Notification.Builder(this);
            notification = notificationBuilder
                    .setContentTitle(JourneyConfig.journeyConfigData.title)
                    .setContentText(JourneyConfig.journeyConfigData.message)
                    .setSmallIcon(JourneyConfig.journeyConfigData.smallIcon)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), JourneyConfig.journeyConfigData.largeIcon)).getNotification();
        }

        // startForeground rejects an id of 0, so noticeId in the config must be non-zero.
        startForeground(JourneyConfig.journeyConfigData.noticeId, notification);
    }

    @Override
    public void onDestroy()
    {
        // Teardown mirrors setup: the shared tracker's client is destroyed, the receiver from
        // onStartCommand is unregistered, and any wake lock taken below API 21 is released before
        // the superclass call.
        JourneyLocationManager.getInstance().destroyClient();

        //注销广播接收
        unregisterReceiver(receiver);

        releaseWakeLock();
        super.onDestroy();

    }


    /**
     * Handles only the three actions registered in onStartCommand and forwards each one to the
     * tracker.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Returns early when the tracker has not been created, since every branch below
            // dereferences it.
            if (journeyTracker == null)
            {
                return;
            }


            switch (intent.getAction())
            {
                case "com.evvirix.journey.Manual_Start_Journey_Action":
                    DebugLog.log("JourneyService","manual start");
                    journeyTracker.manualStart();
                    break;
                case "com.evvirix.journey.Manual_Stop_Journey_Action":
                    DebugLog.log("JourneyService","manual stop");
                    journeyTracker.stopJourney();
                    break;
                case "com.evvirix.journey.Calling_Status_Change_Action":
                    // The boolean extra uses the action string as its key. A missing extra reads
                    // as false and is handled as a finished call.
                    boolean callingStatus = intent.getBooleanExtra("com.evvirix.journey.Calling_Status_Change_Action", false);
                    if (callingStatus)
                    {
                        // True starts the tracker's motion timer. False cancels it, stores
                        // single_calling_duration (0 when absent) in motionState and then persists
                        // the state, so the duration must be set before saveMotionState runs.
                        journeyTracker.motionTimer.start();
                    } else
                    {
                        journeyTracker.motionTimer.cancel();
                        journeyTracker.motionState.callingDuration = intent.getLongExtra("single_calling_duration", 0);
                        journeyTracker.saveMotionState();
                    }
                    break;

                default:
                    break;
            }


        }
    };

    //Wake lock防止休眠
    private PowerManager.WakeLock wakeLock = null;

    /**
     * API 21以下加锁,防止休眠
     */
    private void acquireWakeLock()
    {
        // Only one lock is created per instance. It is acquired without a timeout, so it stays
        // held until releaseWakeLock runs in onDestroy.
        if (wakeLock == null)
        {

            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getCanonicalName());

            if (wakeLock != null)
            {

                wakeLock.acquire();
            }

        }
    }

    /**
     * 释放锁
     */
    private void releaseWakeLock()
    {
        // Releases only a lock that is still held, then clears the field so a later
        // acquireWakeLock builds a new one. When no lock was taken this does nothing.
        if (wakeLock != null && wakeLock.isHeld())
        {

            wakeLock.release();
            wakeLock = null;

        }
    }

}
