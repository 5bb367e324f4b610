/*
 * Runs as a sticky background service that turns each finished trip into an upload and sends it.
 * When the location manager reports a journey start, pingTimer begins saving the in-memory GPS
 * points to local storage every three minutes. On journey stop, processJourneyData filters the
 * trip, builds one payload from the GPS points, motion snapshots and phone samples held in
 * EventDispatcher, and hands it to addToUploadQueue. The queue is saved to storage before
 * processQueue sends each payload, and loadPendingJourneys restores both the queue and an
 * interrupted trip when the service starts. Journey data and configuration are shared through
 * static fields of EventDispatcher and JourneyConfig.
 */
package com.evvirix.journey;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;

import com.evvirix.journey.http.DefaultJourneyRequest;
import com.evvirix.journey.http.JourneyBaseRequest;
import com.evvirix.journey.http.util.ApiConfig;
import com.evvirix.journey.http.util.ObjectStore;
import com.evvirix.journey.http.payload.AccelerationPayload;
import com.evvirix.journey.http.payload.GpsTrackPayload;
import com.evvirix.journey.http.payload.TripSummaryPayload;
import com.evvirix.journey.http.payload.UploadPayload;
import com.evvirix.journey.location.JourneyLocationManager;
import com.evvirix.journey.model.GpsRecord;
import com.evvirix.journey.model.JourneyConfigData;
import com.evvirix.journey.model.MotionSnapshot;
import com.evvirix.journey.model.PhoneInfo;
import com.evvirix.journey.model.PhoneSample;
import com.evvirix.journey.utils.DebugLog;
import com.evvirix.journey.utils.EventDispatcher;
import com.evvirix.journey.utils.JourneyConfig;
import com.evvirix.journey.utils.ValueUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HandleJourneyService extends Service {

    private PowerManager.WakeLock wakeLock = null;

    /**
     * Payloads waiting for upload, written to the queue file after every add and every remove. It
     * stays null until registerJourneyCallbacks runs, and onStartCommand uses that null to
     * register the journey listeners only once per service instance.
     */
    private ArrayList<UploadPayload> uploadQueue = null;
    /**
     * Queued payloads whose request has not answered yet; processQueue does not send them again.
     */
    private ArrayList<UploadPayload> sending = new ArrayList<UploadPayload>();
    /**
     * Created when the service object is constructed, so retry runnables run on that thread's
     * looper, the service's main thread.
     */
    private Handler handler = new Handler();
    /**
     * retryDelay grows by 30 s with every retry posted after a network failure: 30 s, 60 s, 90 s
     * and so on. It returns to 0 after any response that passes isSuccess. At most one retry is
     * pending at a time.
     */
    private int retryBaseDelay = 30000;
    private int retryDelay = 0;
    private boolean retryPending = false;

    /**
     * Broadcast sent when refreshTimer finishes, which is 20 s after a successful upload starts
     * it.
     */
    private Intent refreshIntent = new Intent("RiskRefreshDataMessage_PJ");

    /**
     * Only onFinish does work; the one-second ticks are ignored.
     */
    private CountDownTimer refreshTimer = new CountDownTimer(1000 * 20, 1000) {
        public void onTick(long millisUntilFinished) {

        }

        public void onFinish() {
            DebugLog.debug("HandleJourneyService","RiskRefreshDataMessage_PJ");
            sendBroadcast(refreshIntent);
        }
    };

    /**
     * Checkpoint timer for a running trip: every three minutes it saves
     * EventDispatcher.journeyData to the pending original-data file. It restarts itself only while
     * journeyInProgress is true, so the chain ends at the first expiry after the trip stops.
     * loadPendingJourneys reads that file back if the process dies mid-trip.
     */
    private CountDownTimer pingTimer = new CountDownTimer(1000 * 60 * 3, 1000) {
        public void onTick(long millisUntilFinished) {
        }

        public void onFinish() {
            if (JourneyLocationManager.journeyInProgress) {
                // A null or empty list is not saved, so any earlier checkpoint file stays as it
                // was.
                if (EventDispatcher.journeyData != null && EventDispatcher.journeyData.size() > 0) {
                    ObjectStore.saveObject(EventDispatcher.journeyData, "PingJiaPendingOriginalData.sdf", getApplicationContext());
                }
                pingTimer.start();
            }
        }
    };

    /**
     * Runs on every start request. It refreshes the hardware flags and reloads the saved journey
     * configuration each time, but registers the listeners and loads pending work only on the
     * first call, while uploadQueue is still null. START_STICKY asks the system to recreate the
     * service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ApiConfig.hardwareSupported = ValueUtil.isHardwareSupported(Build.HARDWARE);
        ApiConfig.hasAccelerometer = hasAccelerometer();
        JourneyConfig.journeyConfigData = (JourneyConfigData) ObjectStore.loadObject("JourneyConfigPersistence.sdf", getApplicationContext());
        if (uploadQueue == null) {
            registerJourneyCallbacks();
        }
        return START_STICKY;
    }

    // 无法读取传感器列表时按存在加速度计处理
    private boolean hasAccelerometer() {
        boolean result = true;
        try {
            SensorManager sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            List<Sensor> sensors = sm.getSensorList(Sensor.TYPE_ALL);
            boolean active = false;
            // Scans every sensor rather than stopping at the first match; the outcome is true when
            // at least one accelerometer is listed.
            for (Sensor sensor : sensors) {
                if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                    DebugLog.debug("HandleJourneyService", " -------- find accelerometer ! -------- ");
                    active = true;
                }
            }
            if (!active) {
                DebugLog.debug("HandleJourneyService", " -------- nofind accelerometer! -------- ");
            }
            result = active;
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.debug("HandleJourneyService", " -------- find accelerometer catch ! -------- ");
        }
        return result;
    }

    /**
     * Starts a fresh instance of this service as soon as this one is destroyed; its first
     * onStartCommand finds uploadQueue null and registers everything again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Intent localIntent = new Intent(this, HandleJourneyService.class);
        startService(localIntent);
    }

    /**
     * Starts JourneyService, restores saved work, then installs the start and stop listeners on
     * the shared JourneyLocationManager. Restored data is therefore processed before this instance
     * can receive a stop event.
     */
    private void registerJourneyCallbacks() {
        Intent localIntent = new Intent(this, JourneyService.class);
        startService(localIntent);
        loadPendingJourneys();

        // loadPendingJourneys leaves the queue null when no queue file exists and no interrupted
        // trip was queued. Setting an empty list here lets onStartCommand treat the service as
        // registered.
        if (uploadQueue == null) {
            uploadQueue = new ArrayList<UploadPayload>();
        }
        JourneyLocationManager.getInstance().setStartListener(new JourneyLocationManager.JourneyStartListener() {
            public void onStart() {
                DebugLog.debug("HandleJourneyService", " -------- journey start ! -------- ");
                pingTimer.start();
            }
        });

        JourneyLocationManager.getInstance().setStopListener(new JourneyLocationManager.JourneyStopListener() {
            public void onStop() {
                DebugLog.debug("HandleJourneyService", " ******** journey stop ! ******** ");
                // Queues the finished trip, then removes both checkpoint files so a later service
                // start does not process the same trip again.
                processJourneyData();
                ObjectStore.deleteObject("PingJiaPendingOriginalData.sdf", getApplicationContext());
                ObjectStore.deleteObject("PingJiaPendingPhoneData.sdf", getApplicationContext());
            }
        });
    }

    /**
     * Turns the trip in EventDispatcher into one UploadPayload. filterJourneyData runs first and
     * clears trips that are too short or too slow. Saved configuration and phone info are reloaded
     * and replaced by empty objects when missing, so both are non-null afterwards. Synchronized
     * because both the stop listener and loadPendingJourneys call it.
     */
    private synchronized void processJourneyData() {
        filterJourneyData();
        ArrayList<GpsRecord> originalLocations = EventDispatcher.journeyData;
        if (originalLocations == null) {
            DebugLog.debug("HandleJourneyService", "original data is null !");
            return;
        }
        JourneyConfig.journeyConfigData = (JourneyConfigData) ObjectStore.loadObject("JourneyConfigPersistence.sdf", getApplicationContext());
        JourneyConfig.phoneInfoData = (PhoneInfo) ObjectStore.loadObject("PingJiaPendingPhoneData.sdf", getApplicationContext());
        if (JourneyConfig.journeyConfigData == null) {
            JourneyConfig.journeyConfigData = new JourneyConfigData();
        }
        if (JourneyConfig.phoneInfoData == null) {
            JourneyConfig.phoneInfoData = new PhoneInfo();
        }
        // The device id is read from the telephony service only when the saved phone info has
        // none. Without the phone-state permission the SecurityException is printed and the id
        // stays blank.
        if(ValueUtil.isBlank(JourneyConfig.phoneInfoData.deviceId)) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
                JourneyConfig.phoneInfoData.deviceId = telephonyManager.getDeviceId();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        DebugLog.debug("HandleJourneyService","original data size == " + originalLocations.size());

        UploadPayload journey = new UploadPayload();
        // Each GPS record is wrapped in its own track entry in recorded order, and the pointType
        // values are written back into the shared records themselves.
        for (int i = 0; i < originalLocations.size(); i++) {
            GpsTrackPayload track = new GpsTrackPayload();

            // 第一个点标记为开始，最后一个点标记为结束
            if (i == 0) {
                originalLocations.get(i).pointType = 3;
            } else if (i == (originalLocations.size() - 1)) {
                originalLocations.get(i).pointType = 4;
            }

            // 未设置类型的点改为类型 1
            if (originalLocations.get(i).pointType == 0) {
                originalLocations.get(i).pointType = 1;
            }

            track.setGpsRecord(originalLocations.get(i));
            journey.gpsList.add(track);
        }

        // Motion snapshots go into callList and phone samples into gravityList, one payload entry
        // per item, in list order.
        for (MotionSnapshot snapshot : EventDispatcher.motionSnapshots) {
            TripSummaryPayload summary = new TripSummaryPayload();
            summary.setSummary(snapshot);
            journey.callList.add(summary);
        }

        for (PhoneSample sample : EventDispatcher.phoneSamples) {
            AccelerationPayload accelerationPayload = new AccelerationPayload();
            accelerationPayload.setSample(sample);
            journey.gravityList.add(accelerationPayload);
        }

        // A null dataMatrix leaves the payload's own default in place.
        if (EventDispatcher.dataMatrix != null) {
            journey.dataMatrix = EventDispatcher.dataMatrix;
        }

        // A payload with no GPS points is never queued.
        if (journey.gpsList != null && journey.gpsList.size() > 0) {
            DebugLog.debug("HandleJourneyService","add To Upload Queue, data size = " + journey.gpsList.size());
            addToUploadQueue(journey);
        }
    }

    /**
     * The in-memory trip is cleared and the grown queue saved before the checkpoint files are
     * deleted, so a checkpoint is removed only after the queue holding the trip is on disk.
     * Sending then starts at once through processQueue.
     */
    private void addToUploadQueue(UploadPayload journey) {
        if (uploadQueue == null) {
            uploadQueue = new ArrayList<UploadPayload>();
        }
        uploadQueue.add(journey);
        EventDispatcher.clearJourneyData();
        ObjectStore.saveObject(uploadQueue, "PingJiaPendingJourneysQueue.sdf", getApplicationContext());
        ObjectStore.deleteObject("PingJiaPendingOriginalData.sdf", getApplicationContext());
        ObjectStore.deleteObject("PingJiaPendingPhoneData.sdf", getApplicationContext());
        DebugLog.debug("HandleJourneyService","---- addToUploadQueue ----");
        processQueue();
    }

    private void removeFromQueue(UploadPayload journey) {
        // Saves the shorter queue, then processQueue sends every remaining payload that is not
        // already waiting for its answer.
        uploadQueue.remove(journey);
        ObjectStore.saveObject(uploadQueue, "PingJiaPendingJourneysQueue.sdf", getApplicationContext());
        DebugLog.debug("HandleJourneyService","---- removeFromQueue ----");
        processQueue();
    }

    /**
     * Called from addToUploadQueue, removeFromQueue, loadPendingJourneys and the retry runnable.
     * The sending list keeps a payload that already has a request in flight from getting a second
     * one. Requests for all eligible payloads go out together rather than one after another.
     */
    public void processQueue() {
        if(uploadQueue == null) {
            DebugLog.debug("HandleJourneyService","JourneysToUpload == null");
            return;
        }
        DebugLog.debug("HandleJourneyService","processQueue, data size == " + uploadQueue.size());
        if (uploadQueue.size() > 0) {
            // One request per queued payload that is not already in flight. Each result arrives in
            // its own listener.
            for (int i = 0; i < uploadQueue.size(); i++) {
                final UploadPayload payload = uploadQueue.get(i);
                if (sending.contains(payload)) {
                    continue;
                }
                sending.add(payload);
                DefaultJourneyRequest request = new DefaultJourneyRequest(payload);

                request.setListener((new JourneyBaseRequest.BaseRequestFinishedListener() {
                    public void onFinished(JourneyBaseRequest req) {
                        // Cleared before any branch, so a later retry can send this payload again.
                        sending.remove(payload);
                        DebugLog.debug("HandleJourneyService", "upload journey error code == " + req.getErrorCode());
                        DebugLog.debug("HandleJourneyService", "upload journey error msg == " + req.getErrorDescription());
                        DebugLog.debug("HandleJourneyService", "http status code == " + req.getStatusCode());
                        // The response body is logged only when the driving endpoint is not the
                        // host named here.
                        if(!ApiConfig.drivingUrl.contains("api.drivescore.example")){
                            DebugLog.debug("HandleJourneyService", "request.getJSONBody() == " + req.getResponseJson());
                        }
                        // isSuccess separates an answer from a failure. An answer with error code
                        // 0 counts as uploaded and starts the 20 s refresh countdown. Any other
                        // code also drops the payload, so a rejected trip is never retried. Only
                        // failures outside isSuccess keep the payload queued.
                        if (ApiConfig.isSuccess(req)) {
                            if (req.getErrorCode() == 0) {
                                removeFromQueue(payload);
                                refreshTimer.start();
                                DebugLog.debug("HandleJourneyService", "upload journey success ! ");
                            } else {
                                removeFromQueue(payload);
                                DebugLog.debug("HandleJourneyService", "upload journey failed ! remove !");
                            }
                            retryDelay = 0;
                        } else {
                            DebugLog.debug("HandleJourneyService", "network disable ! upload journey failed ! ");
                            // The first failing request posts one retry of the whole queue, its
                            // delay 30 s longer than the last; further failures wait for it.
                            if (!retryPending) {
                                retryPending = true;
                                retryDelay += retryBaseDelay;
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        retryPending = false;
                                        DebugLog.debug("HandleJourneyService", "upload journey failed, reTry ! ");
                                        processQueue();
                                    }
                                }, retryDelay);
                            }
                        }
                    }
                }));

                request.send(this.getApplicationContext());
            }
        }
    }

    /**
     * Restores the saved queue and sends it. Then, only when no trip is in memory, it reloads the
     * checkpoint of an interrupted trip and its phone info and runs them through
     * processJourneyData as if the trip had just stopped. The checkpoint files are deleted
     * afterwards whether or not the trip passed the filter.
     */
    private void loadPendingJourneys() {
        DebugLog.debug("HandleJourneyService","---- loadPendingJourneys ----");
        // Null when no queue file exists; processQueue then returns at once and
        // registerJourneyCallbacks creates the empty list.
        uploadQueue = (ArrayList<UploadPayload>) ObjectStore.loadObject("PingJiaPendingJourneysQueue.sdf", getApplicationContext());
        processQueue();
        if (EventDispatcher.journeyData == null || EventDispatcher.journeyData.size() == 0) {
            EventDispatcher.journeyData = (ArrayList<GpsRecord>) ObjectStore.loadObject("PingJiaPendingOriginalData.sdf", getApplicationContext());
            if(EventDispatcher.journeyData != null) {
                DebugLog.debug("HandleJourneyService","loadPendingJourneys JourneyUtils.journeyDataList.size == " + EventDispatcher.journeyData.size());
            }
            JourneyConfig.phoneInfoData = (PhoneInfo) ObjectStore.loadObject("PingJiaPendingPhoneData.sdf", getApplicationContext());
            processJourneyData();
            ObjectStore.deleteObject("PingJiaPendingOriginalData.sdf", getApplicationContext());
            ObjectStore.deleteObject("PingJiaPendingPhoneData.sdf", getApplicationContext());
        }
    }

    /**
     * Decides whether the trip in EventDispatcher.journeyData is worth uploading, and clears it
     * otherwise. A trip needs more than 10 points. It then passes if at least six points are above
     * the first speed limit, or, failing that, if the interpolated 90th-percentile speed reaches
     * the second limit.
     */
    private void filterJourneyData() {
        boolean isValid = false;
        int journeyLength = EventDispatcher.journeyData == null ? 0 : EventDispatcher.journeyData.size();
        if (journeyLength == 0) {
            DebugLog.debug("HandleJourneyService", "journey length == 0, return");
            EventDispatcher.clearJourneyData();
            return;
        } else if (journeyLength <= 10) {
            DebugLog.debug("HandleJourneyService", "journey length <= 10, return");
            EventDispatcher.clearJourneyData();
            return;
        }
        DebugLog.debug("HandleJourneyService","JourneyUtils.journeyDataList size == " + EventDispatcher.journeyData.size());
        int count = 0;
        // The loop stops at the sixth fast point; a trip of 11 points needs six of them above the
        // limit.
        for (int i = 0; i < journeyLength; i++) {
            try {
                if (EventDispatcher.journeyData.get(i).speed > 11.11111111111111) { // 40 km/h
                    count++;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (count > 5) {
                DebugLog.debug("HandleJourneyService", "branch 1 , valid journey!");
                isValid = true;
                break;
            }
        }

        if (isValid == false) {
            // 速度的 90% 分位数不低于 25 km/h 时视为有效行程
            ArrayList<Float> speeds = new ArrayList<Float>();
            for (int i = 0; i < journeyLength; i++) {
                speeds.add(EventDispatcher.journeyData.get(i).speed);
            }
            Collections.sort(speeds);
            double arg80 = 0.8 * (double) journeyLength;
            int arg80Array = (int) arg80;
            if ((arg80 - (double) (arg80Array)) == 0) {
                float speed80 = speeds.get(arg80Array - 1);
            } else {
                float speed80 = (float) ((double) (speeds.get(arg80Array - 1))
                        + ((double) speeds.get(arg80Array) - (double) speeds.get(arg80Array - 1))
                        * ((double) arg80 - (double) arg80Array));
            }


            // Percentile position is p times n over the sorted speeds, counted from 1. A whole
            // position takes that element; otherwise the value is interpolated linearly between
            // its neighbours. Example with 15 points: 0.9 × 15 = 13.5, so the result is the 13th
            // speed plus half the gap to the 14th.
            double arg90 = 0.9 * journeyLength;

            double[] p = {arg80, arg90};
            // 循环结束时 percentile 为 90% 分位数
            double percentile = 0;
            for (int i = 0; i < p.length; i++) {
                int tmp = (int) p[i];
                if ((p[i] - tmp) == 0) {
                    percentile = speeds.get(tmp - 1);
                } else {
                    percentile = speeds.get(tmp - 1)
                            + (speeds.get(tmp) - speeds.get(tmp - 1))
                            * (p[i] - tmp);
                }
            }
            DebugLog.debug("HandleJourneyService", "percentile90 == " + percentile);
            if (percentile >= 6.944444444444445) {
                DebugLog.debug("HandleJourneyService", "branch 2 , valid journey!");
                isValid = true;
            } else {
                isValid = false;
                DebugLog.debug("HandleJourneyService", "invalid journey!");
            }
        }
        // A rejected trip is cleared here, the same as one with 10 or fewer points.
        if(isValid == false) {
            EventDispatcher.clearJourneyData();
        }
    }

    /**
     * The service is only started, never bound, so onBind returns no binder.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
