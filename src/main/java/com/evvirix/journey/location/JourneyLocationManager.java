/*
 * Runs a singleton location state machine on an AMap client with three modes. Network mode takes
 * low-power fixes every 5 s. GPS-no-journey mode takes 1 s fixes and watches for travel speed.
 * GPS-journey mode records fixes and sensor data until a stop condition fires. onLocationChanged
 * drives the switches between modes, together with several CountDownTimers and a step listener.
 * startJourney builds the maneuver detector, registers sensors and starts sampling; stopJourney
 * undoes these and hands the smoothed table to EventDispatcher before calling the stop listener.
 * Calls must go initialize, then startTracking, before anything that switches modes or starts a
 * journey.
 */
package com.evvirix.journey.location;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.b.c.a.FusedManeuverDetector;
import com.b.c.a.ManeuverListener;
import com.b.c.b.GpsFix;
import com.b.c.b.ManeuverSink;
import com.b.c.b.TurnClassifier;
import com.b.c.c.a.SampleListener;
import com.alvivel.analysis.model.SensorData;
import com.b.b.SampleStats;
import com.b.b.WindowListener;
import com.b.b.WindowStats;
import com.evvirix.journey.http.util.ApiConfig;
import com.evvirix.journey.http.util.ObjectStore;
import com.evvirix.journey.model.AccelStats;
import com.evvirix.journey.model.GpsRecord;
import com.evvirix.journey.model.GpsSample;
import com.evvirix.journey.model.GravitySample;
import com.evvirix.journey.model.MotionSnapshot;
import com.evvirix.journey.model.MotionState;
import com.evvirix.journey.model.PhoneInfo;
import com.evvirix.journey.model.PhoneSample;
import com.evvirix.journey.utils.AccelLog;
import com.evvirix.journey.utils.DebugLog;
import com.evvirix.journey.utils.EventDispatcher;
import com.evvirix.journey.utils.JourneyConfig;
import com.evvirix.journey.utils.JourneyEventLog;
import com.evvirix.journey.utils.MatrixLog;
import com.evvirix.journey.utils.PhoneLog;
import com.evvirix.journey.utils.SensorHub;
import com.evvirix.journey.utils.ValueUtil;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Passed to the AMap client as its listener in startTracking, so onLocationChanged receives every
 * fix and every failure callback.
 */
public class JourneyLocationManager implements AMapLocationListener {
    /**
     * This file is deleted when a journey starts and rewritten by saveMotionState for each call
     * that ends during a journey.
     */
    private final String pendingDataFileName = "PingJiaPendingPhoneData.sdf";

    private Context context;
    private CountDownTimer noStartTimer;
    private CountDownTimer periodicTimer;//周期性触发定时器
    private TelephonyManager telephonyManager;
    private static JourneyLocationManager instance;
    /**
     * These are speeds in m/s. 12 m/s is about 43 km/h and starts a journey on one fix, but only
     * when accuracy is 5 m or better. 4 m/s needs three counted fixes instead. lowSpeedLimit is
     * used both by the journey-stop counter and by the step filter.
     */
    private final double abcSwitchSpeed = 4.16, journeyStartSpeed = 12, walkingSpeed = 4, lowSpeedLimit = 5; // m/s
    /**
     * Holds the latest fix speed, or the speed derived from three network fixes. The step listener
     * reads it to ignore steps taken while moving fast.
     */
    private float currentSpeed = 0; // m/s
    /**
     * lowSpeedSampleLimit counts fixes, not meters; at the 1 s journey interval, 480 fixes are
     * about 8 minutes. Only accuracyLimit is in meters.
     */
    private final int lowSpeedSampleLimit = 480, accuracyLimit = 30; // meters
    private int lowSpeedCount = 0;
    private int repeatStartCount = 0;
    private final int repeatStartLimit = 3;
    private JourneyStopListener stopListener;
    private JourneyStartListener startListener;
    /**
     * sensorsRegistered keeps registerSensors and unregisterSensors from running twice.
     * gpsNoJourneyIgnored is set only below API 21 and blocks re-entry into GPS-no-journey mode
     * until gpsIgnoreTimer clears it 90 s later.
     */
    private boolean sensorsRegistered = false, gpsNoJourneyIgnored = false;
    private SensorManager sensorManager;
    /**
     * This flag keeps sampleTimer looping, lets uploadTimer stop early when it is false, and
     * decides whether saveMotionState counts a call against the journey.
     */
    public static boolean journeyInProgress;
    private Intent statusIntent;
    private AMapLocationClient locationClient = null;

    private LocationManager locationManager;

    /**
     * Must run before startTracking, because the timers and clients obtain system services from
     * this context. telephonyManager may be null; isCellChanged fetches its own when it is.
     */
    public void initialize(Context context, TelephonyManager telephonyManager) {
        this.context = context;
        this.telephonyManager = telephonyManager;
    }

    /**
     * The instance is created on the first call; every caller after that shares it and all of its
     * state.
     */
    public static JourneyLocationManager getInstance() {
        if (instance == null)
            instance = new JourneyLocationManager();
        return instance;
    }

    /**
     * The mode strings are compared with equals and used as switch labels in onLocationChanged.
     */
    private final String
            gpsJourneyMode = "GPS_IN_JOURNEY_MODE",
            gpsNoJourneyMode = "GPS_NO_JOURNEY_MODE",
            netLocationMode = "NET_LOCATION_MODE";
    /**
     * The initial "null" matches none of the modes. The first switchToGpsNoJourneyMode therefore
     * passes its already-in-mode check, and a fix arriving before any mode is set falls through
     * the switch.
     */
    private String currentMode = "null";
    private final int netIntervalMs = 5000, gpsIntervalMs = 1000;
    private CountDownTimer sampleTimer;//采样定时器

    private CountDownTimer gpsTimeoutTimer;//在GPS移动模式使用,长时间没有GPS数据时停止加速度数据采样

    private CountDownTimer uploadTimer;
    private AMapLocationClientOption locationOption = null;
    private int currentCellId;
    private int previousCellId;
    /**
     * Sliding window of up to three network fixes with distinct coordinates, used to estimate
     * speed while in network mode.
     */
    private ArrayList<AMapLocation> candidateFixes = new ArrayList<>();
    private FusedManeuverDetector sensorRecorder = null;
    private TurnClassifier gpsRecorder = null;
    /**
     * previousFix is the last accurate fix taken above lowSpeedLimit, and latestFix is the last
     * accurate fix at any speed. The distance between them decides whether a long slow spell ends
     * the journey.
     */
    private AMapLocation previousFix, latestFix;
    /**
     * This buffer is reused on every sample tick, so each SensorData gets a clone of it.
     */
    private double[] sensorBuffer = new double[6];
    private CountDownTimer gpsIgnoreTimer;
    /**
     * Bounded to the 260 newest entries by the sample timer, which is about 13 s at 20 samples per
     * second.
     */
    private LinkedList<GravitySample> motionHistory = new LinkedList<>();



    /**
     * Only indices 1 to 3 are read, by motionTimer. Neither this array nor linearAcceleration or
     * azimuth is written in this class.
     */
    public static float[] quaternion = new float[4];
    public static float linearAcceleration;
    public static float bearingRadians, headingCosine, azimuth;
    /**
     * The bearing from the last fix is used for the heading only within 5 s of this time.
     */
    private long lastBearingTime;
    /**
     * Smoothed once per second by motionTimer, read and then reset by saveMotionState.
     */
    public MotionState motionState;
    /**
     * Built by startTracking as a 5-hour timer that ticks each second.
     */
    public CountDownTimer motionTimer;
    /**
     * Private, so the only way to get an instance is through getInstance.
     */
    private JourneyLocationManager() {
        motionState = new MotionState();
    }

    /**
     * All timers and the step listener are created before switchToGpsNoJourneyMode runs, because
     * that method restarts noStartTimer and needs locationOption. Tracking begins in
     * GPS-no-journey mode; network mode is reached only after noStartTimer expires.
     */
    public void startTracking() {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Gives GPS-no-journey mode 25 s to start a journey. If the mode is still active when it
        // runs out, a cell change restarts the wait; otherwise the manager drops to network mode.
        noStartTimer = new CountDownTimer(25000, 1000) {
            @Override
            public void onFinish() {
                // A journey that has started changes the mode, so an expiry after that does
                // nothing.
                if (currentMode.equals(gpsNoJourneyMode)) {
                    // If the cell lookup fails or returns neither CDMA nor GSM, the stored id
                    // stays the same, this returns false, and the manager drops to network mode.
                    if (isCellChanged()) {
                        DebugLog.log("ALocationManager", "C i C, keep G_N_J_M!");
                        noStartTimer.start();
                    } else {
                        DebugLog.log("ALocationManager", "no start in x s, switch to network location mode!");
                        switchToNetworkMode();
                    }
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
            }
        };

        //每12分钟检查一次移动状态
        periodicTimer = new CountDownTimer(12 * 60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (currentMode.equals(netLocationMode)) {
                    DebugLog.log("ALocationManager", "every 12 mins, switch to GPS no journey mode !");
                    switchToGpsNoJourneyMode();
                }
                // Cancel followed by start begins a fresh 12-minute run from onFinish.
                periodicTimer.cancel();
                periodicTimer.start();
            }
        };

        //API 21 以下才开启这个
        if(Build.VERSION.SDK_INT < 21){
            periodicTimer.start();
        }


        //GPS timer占8分钟
        gpsTimeoutTimer = new CountDownTimer(8 * 60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (currentMode.equals(gpsJourneyMode)) {
                    DebugLog.log("ALocationManager", "GPS time out");
                    stopJourney();
                }
            }
        };

        // Clears the ignore flag set below API 21, which re-enables switchToGpsNoJourneyMode 90 s
        // after the last entry.
        gpsIgnoreTimer = new CountDownTimer(90 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                gpsNoJourneyIgnored = false;
            }
        };
        // This is a 1 s timer ticking every 50 ms, about 20 samples per run. onFinish restarts it
        // only while journeyInProgress is true, so it loops until stopJourney clears the flag. The
        // six slots hold the accelerometer reading x, y, z, then linear acceleration x, y, z.
        sampleTimer = new CountDownTimer(1000, 50) {
            @Override
            public void onTick(long millisUntilFinished) {
                // report sensor data to the detector
                sensorBuffer[0] = SensorHub.accel.x;
                sensorBuffer[1] = SensorHub.accel.y;
                sensorBuffer[2] = SensorHub.accel.z;
                sensorBuffer[3] = SensorHub.linearAccel.x;
                sensorBuffer[4] = SensorHub.linearAccel.y;
                sensorBuffer[5] = SensorHub.linearAccel.z;
                // The clone is needed because sensorBuffer is overwritten on the next tick;
                // without it every queued sample would share the same array.
                SensorData data = new SensorData(System.currentTimeMillis(), sensorBuffer.clone());
                // sensorRecorder is assigned in startJourney, which is the only place this timer
                // is started.
                sensorRecorder.addRaw(data);

                // remove() drops the head, so the list keeps the newest 260 entries in arrival
                // order.
                motionHistory.add(SensorHub.accel);
                if (motionHistory.size() > 260)
                    motionHistory.remove();
            }

            @Override
            public void onFinish() {
                // Once stopJourney clears the flag, the current second finishes and the loop ends.
                if(journeyInProgress)
                    sampleTimer.start();
            }
        };
        // Sends one type-1 record with value 0, carrying the last location and a copy of
        // motionHistory. If no journey is running, the first tick sends it and cancels the timer,
        // so onFinish does not run and only one record goes out. Otherwise it goes out when the 5
        // s run ends.
        uploadTimer = new CountDownTimer(5 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!journeyInProgress) {
                    if(motionHistory != null) {
                        GpsRecord record = new GpsRecord(getLastLocation(), 1, 0);
                        record.accelerationList.addAll(motionHistory);
                        EventDispatcher.dispatchRecord(record);
                    }
                    uploadTimer.cancel();
                }
            }

            @Override
            public void onFinish() {
                // A null history is replaced by an empty list and nothing is sent for that run.
                if(motionHistory == null) {
                    motionHistory = new LinkedList<>();
                }else {
                    GpsRecord record = new GpsRecord(getLastLocation(), 1, 0);
                    record.accelerationList.addAll(motionHistory);
                    EventDispatcher.dispatchRecord(record);
                }
            }
        };

        //5小时内每秒平滑更新运动状态
        motionTimer = new CountDownTimer(5 * 60 * 60 * 1000, 1000) {
            // Each second, the fields are smoothed with weight 0.2 on the new value.
            // movingFlag is then forced to 0 or 1. From 0, a linearAcceleration of at least 3
            // is needed to reach 0.6 and flip to 1. From 1, an acceleration of 0 gives 0.8, so the
            // flag stays 1.
            @Override
            public void onTick(long millisUntilFinished) {
                // maxSpeed only rises, and only from a last known fix with accuracy in (0, 50] m.
                // It holds the peak speed since the last reset.
                if (locationClient != null && locationClient.getLastKnownLocation() != null && locationClient.getLastKnownLocation().getAccuracy() > 0 && locationClient.getLastKnownLocation().getAccuracy() <= 50)
                    motionState.maxSpeed = motionState.maxSpeed < locationClient.getLastKnownLocation().getSpeed() ? locationClient.getLastKnownLocation().getSpeed() : motionState.maxSpeed;
                motionState.movingFlag = (float) (motionState.movingFlag * 0.8 + linearAcceleration * 0.2);
                motionState.movingFlag = motionState.movingFlag >= 0.6 ? 1 : 0;
                motionState.qx = (float) (motionState.qx * 0.8 + quaternion[1] * 0.2);
                motionState.qy = (float) (motionState.qy * 0.8 + quaternion[2] * 0.2);
                motionState.qz = (float) (motionState.qz * 0.8 + quaternion[3] * 0.2);
                // The cosine is 1 when azimuth matches the GPS bearing and -1 when it is opposite.
                // A bearing older than 5 s leaves cosHeading unchanged.
                if (System.currentTimeMillis() - lastBearingTime <= 5000) {
                    headingCosine = (float) Math.cos(azimuth - bearingRadians);
                    motionState.cosHeading = (float) (motionState.cosHeading * 0.8 + headingCosine * 0.2);
                }
                // Stamps the first tick's time whenever startTime is 0, as on a fresh or reset
                // state.
                if(motionState.startTime == 0)
                    motionState.startTime = System.currentTimeMillis();
            }

            @Override
            public void onFinish() {
            }
        };
        // Steps taken above 5 m/s clear the count. Thirty steps at or below that speed end a
        // journey if one is running, and the count resets after 30 whether or not a journey
        // stopped.
        SensorHub.getInstance().addStepListener(new SensorHub.StepListener() {
            @Override
            public void onStep() {
                if (currentSpeed > lowSpeedLimit) {
                    SensorHub.stepCount = 0;
                    return;
                }

                if (SensorHub.stepCount >= 30) {
                    if (currentMode.equals(gpsJourneyMode)) {
                        DebugLog.log("ALocationManager", "step count get");
                        stopJourney();
                    }
                    SensorHub.stepCount = 0;
                }
            }
        });

        //初始化定位
        locationClient = new AMapLocationClient(context);
        //设置定位回调监听
        locationClient.setLocationListener(this);
        //初始化AMapLocationClientOption对象
        locationOption = new AMapLocationClientOption();

        // This sets the mode before startLocation, so the first fixes take the GPS-no-journey
        // branch. It also acquires the wake lock on API 21 and up, or sets the 90 s ignore flag
        // below it.
        switchToGpsNoJourneyMode();

        // The client is stopped before it is started, so it runs with the option set just above.
        locationClient.stopLocation();
        //启动定位
        locationClient.startLocation();


        // NMEA sentences feed ApiConfig.hdop. Without location permission the SecurityException is
        // printed and the listener is not added.
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            locationManager.addNmeaListener(nmeaListener);
        }catch (SecurityException e){
            e.printStackTrace();
        }
    }

    /**
     * Its callbacks do nothing. startJourney registers it to keep the platform GPS provider
     * running during a journey, while positions are handled through the AMap callback.
     */
    private LocationListener gpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    /**
     * Only $GPGGA sentences are read. Field index 8, which in a GGA sentence is the horizontal
     * dilution of precision, goes to ApiConfig.hdop. A field that fails to parse leaves the
     * previous value.
     */
    private GpsStatus.NmeaListener nmeaListener = new GpsStatus.NmeaListener() {
        @Override
        public void onNmeaReceived(long l, String s) {
            // An empty sentence is skipped before split, so strings[0] exists for any sentence
            // that gets through.
            if (ValueUtil.isEmpty(s))
                return;
            // 取 $GPGGA 语句的第 9 个字段
            String[] strings = s.split(",");
            // For example, in "$GPGGA,t,lat,N,lon,E,1,08,0.9,..." field 8 is 0.9, and that becomes
            // the new hdop.
            if (strings[0].equalsIgnoreCase("$GPGGA")) {
                if (strings.length > 8 && !ValueUtil.isEmpty(strings[8])) {
                    try {
                        ApiConfig.hdop = Float.parseFloat(strings[8]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Returns early while the ignore flag is set or when already in this mode. So below API 21,
     * repeated calls within 90 s of an entry from the periodic timer or the three-fix check are
     * dropped.
     */
    public void switchToGpsNoJourneyMode() {
        if (gpsNoJourneyIgnored) {
            DebugLog.log("ALocationManager", "IgnoreGpsNoJourneyMode !!!");
            return;
        }
        if (currentMode.equals(gpsNoJourneyMode))
            return;

        // The wake lock keeps the CPU running for 1 s GPS fixes; network mode releases it.
        if (Build.VERSION.SDK_INT >= 21) {
            acquireWakeLock();
        } else {
            gpsNoJourneyIgnored = true;
            gpsIgnoreTimer.start();
        }


        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
        locationOption.setInterval(gpsIntervalMs);

        //给定位客户端对象设置定位参数
        locationClient.setLocationOption(locationOption);
        currentMode = gpsNoJourneyMode;

        // Each entry restarts the full 25 s window, so a journey must start within 25 s or the
        // mode is reviewed.
        noStartTimer.cancel();
        noStartTimer.start();
    }

    /**
     * Uses the same client settings as GPS-no-journey mode. Only currentMode changes, which routes
     * fixes to the journey branch of onLocationChanged and makes the noStartTimer expiry do
     * nothing.
     */
    public void switchToGpsJourneyMode() {
        DebugLog.log("ALocationManager", "CURRENT_MODE == " + currentMode);

        if (currentMode.equals(gpsJourneyMode))
            return;

        DebugLog.log("ALocationManager", "GPS_IN_JOURNEY_LOCATION_INTERVAL == " + gpsIntervalMs);

        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
        locationOption.setInterval(gpsIntervalMs);

        // 给定位客户端对象设置定位参数
        locationClient.setLocationOption(locationOption);

        currentMode = gpsJourneyMode;
    }

    /**
     * Switches to the Battery_Saving mode with a 5 s interval. On API 21 and up it also releases
     * the wake lock taken by the GPS modes or by manualStart.
     */
    private void switchToNetworkMode() {
        if (currentMode.equals(netLocationMode))
            return;

        if (Build.VERSION.SDK_INT >= 21) {
            releaseWakeLock();
        }
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        locationOption.setInterval(netIntervalMs);
        locationClient.setLocationOption(locationOption);
        currentMode = netLocationMode;
    }


    /**
     * After this, getLastLocation returns null. The timers that switch modes stop and the GPS
     * modes' wake lock is released; startTracking makes new timers.
     */
    public void destroyClient() {
        if (null != locationClient) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
            noStartTimer.cancel();
            periodicTimer.cancel();
            gpsTimeoutTimer.cancel();
            releaseWakeLock();
        }
    }

    //-----------------------------------------LocationListener-----------------------------------
    @Override
    public void onLocationChanged(AMapLocation location) {
        // The satellite-based accuracy replaces the reported one before any mode logic, so every
        // accuracy threshold below uses the recomputed value. AMap reports a failure through this
        // callback too, with an error code and no position; such a callback is not a fix.
        if (location != null && location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
            // 用卫星数重新计算精度
            if (ApiConfig.hardwareSupported) {
                // satelliteAccuracy maps the satellite count to a radius in meters. The 5 m, 30 m
                // and 50 m checks below all see that value.
                location.setAccuracy(ValueUtil.satelliteAccuracy( location.getSatellites()));
            }

            switch (currentMode) {
                case gpsNoJourneyMode:
                    currentSpeed = location.getSpeed();

                    // For example, a 13 m/s fix at 4 m accuracy starts at once. Three fixes at 6
                    // m/s, with none below 4 m/s in between, also start a journey. The counter
                    // resets after three counted fixes even when autoStart returns because auto
                    // mode is off.
                    if (currentSpeed > journeyStartSpeed && location.getAccuracy() <= 5) {
                        DebugLog.log("ALocationManager", "JUST_START_JOURNEY");
                        autoStart();
                    } else if (currentSpeed >= walkingSpeed) {
                        repeatStartCount++;
                        if (repeatStartCount >= repeatStartLimit) {
                            DebugLog.log("ALocationManager", "REPEAT_START_JOURNEY");
                            autoStart();
                            repeatStartCount = 0;
                            DebugLog.log("ALocationManager", "currentGpsStartJourneyCount = 0");
                        }
                    } else {
                        repeatStartCount = 0;
                    }

                    break;

                case gpsJourneyMode:
                    // latestFix keeps accurate fixes whatever the speed, so it marks where the
                    // vehicle is now.
                    if (location.getAccuracy() <= accuracyLimit) {
                        latestFix = location;
                    }

                    // Multiplying by pi/180 turns the bearing in degrees into radians, to match
                    // azimuth in motionTimer. Zero accuracy is excluded.
                    if (location.getAccuracy() > 0 && location.getAccuracy() <= 50) {
                        bearingRadians = (float) (location.getBearing() * 0.017453292222222222);
                        lastBearingTime = System.currentTimeMillis();
                    }

                    currentSpeed = location.getSpeed();
                    // Each fix at or below 5 m/s counts. At 480 fixes, if the vehicle has moved
                    // more than 200 m since the last fast fix, this is treated as a jam: the count
                    // halves to 240, so another 240 slow fixes are needed. Otherwise the journey
                    // stops. With no previousFix the distance stays 0, and the journey stops.
                    if (currentSpeed <= lowSpeedLimit) {
                        lowSpeedCount++;
                        if (lowSpeedCount >= lowSpeedSampleLimit) {
                            DebugLog.log("ALocationManager", "low speed get");
                            float distance = 0;
                            if (previousFix != null && latestFix != null) {
                                DPoint point = new DPoint(previousFix.getLatitude(), previousFix.getLongitude());
                                DPoint point1 = new DPoint(latestFix.getLatitude(), latestFix.getLongitude());
                                distance = CoordinateConverter.calculateLineDistance(point, point1);
                            }
                            if (distance > 200) {
                                DebugLog.log("ALocationManager", "jam, keep move");
                                lowSpeedCount /= 2;
                            } else {
                                stopJourney();
                                lowSpeedCount = 0;
                                // Returning here skips the dispatch and the detector feed for the
                                // fix that ended the journey.
                                return;
                            }
                        }
                    } else {
                        // A single fast fix clears the slow count. If it is accurate, it also
                        // becomes the new reference point for the jam distance.
                        lowSpeedCount = 0;
                        if (location.getAccuracy() <= accuracyLimit)
                            previousFix = location;
                    }
                    // Every journey fix is sent as a type-1 record with value 0, including the
                    // inaccurate ones.
                    EventDispatcher.dispatchRecord(new GpsRecord(location, 1, 0));

                    // Only GPS-provider fixes restart the 8-minute timeout; network fixes do not
                    // keep a journey alive.
                    if (location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
                        gpsTimeoutTimer.cancel();
                        gpsTimeoutTimer.start();
                    }

                    // The fix carries speed in m/s, bearing in degrees, the fix time and the
                    // system time at arrival.
                    GpsFix fix = new GpsFix();
                    if (ApiConfig.hardwareSupported) {
                        fix.setAccuracy(ValueUtil.satelliteAccuracy(location.getSatellites()));
                    } else {
                        fix.setAccuracy(location.getAccuracy());
                    }

                    fix.setSpeed(location.getSpeed());
                    fix.setLatitude(location.getLatitude());
                    fix.setLongitude(location.getLongitude());
                    fix.setTimestamp(location.getTime());
                    fix.setSysTime(System.currentTimeMillis());
                    fix.setCourse(location.getBearing());

                    // sensorRecorder is set in startJourney; gpsRecorder exists only if
                    // ApiConfig.hasAccelerometer was false when a journey started.
                    sensorRecorder.addFix(fix);
                    if (gpsRecorder != null)
                        gpsRecorder.addFix(fix);

                    break;

                case netLocationMode:
                    // Until three fixes are held, each new position is added unless its latitude
                    // and longitude exactly match a held one, and no speed check runs. A fix that
                    // arrives while three are held only triggers the check and is not stored; the
                    // next new fix refills the window.
                    if (candidateFixes.size() < 3) {
                        boolean contains = false;
                        for (int i = 0; i < candidateFixes.size(); i++) {
                            if (candidateFixes.get(i).getLongitude() == location.getLongitude() && candidateFixes.get(i).getLatitude() == location.getLatitude()) {
                                contains = true;
                                break;
                            }
                        }
                        if (!contains)
                            candidateFixes.add(location);
                        break;
                    }

                    double distanceA = CoordinateConverter.calculateLineDistance(new DPoint(candidateFixes.get(0).getLatitude(), candidateFixes.get(0).getLongitude()), new DPoint(candidateFixes.get(1).getLatitude(), candidateFixes.get(1).getLongitude()));
                    double distanceB = CoordinateConverter.calculateLineDistance(new DPoint(candidateFixes.get(1).getLatitude(), candidateFixes.get(1).getLongitude()), new DPoint(candidateFixes.get(2).getLatitude(), candidateFixes.get(2).getLongitude()));
                    double distanceC = CoordinateConverter.calculateLineDistance(new DPoint(candidateFixes.get(0).getLatitude(), candidateFixes.get(0).getLongitude()), new DPoint(candidateFixes.get(2).getLatitude(), candidateFixes.get(2).getLongitude()));
                    // The a-c distance is longest only when the three points run roughly in one
                    // direction. Speed is that distance over the whole seconds between the first
                    // and third fix. For example, a-c of 300 m in 60 s gives 5 m/s, which is at
                    // least 4.16, so GPS mode is entered. A zero time divides by 10000
                    // instead, so the speed comes out near zero and no switch happens.
                    if (distanceC > distanceB && distanceC > distanceA) {
                        // Integer division truncates to whole seconds, and abs makes the result
                        // independent of fix order.
                        long timeDifference = Math.abs((candidateFixes.get(2).getTime() - candidateFixes.get(0).getTime()) / 1000);
                        DebugLog.log("ALocationManager", "a、b、c -- time == " + timeDifference);
                        currentSpeed = (float) (distanceC / (timeDifference == 0 ? 10000 : timeDifference));
                        if (currentSpeed >= abcSwitchSpeed) {
                            DebugLog.log("ALocationManager", "a、b、c got, speed = " + currentSpeed + ", switch to GPS position mode");
                            switchToGpsNoJourneyMode();
                            candidateFixes.clear();
                        }
                    }
                    // After a switch the list is already empty. Otherwise dropping the oldest fix
                    // slides the window, so the next check uses the newer pair plus a new fix.
                    if (!candidateFixes.isEmpty())
                        candidateFixes.remove(0);

                    break;
            }
        }
    }

    /**
     * Registers SensorHub for the accelerometer, proximity, rotation vector and magnetic field
     * sensors at game rate. The flag stops a second journey start from registering again.
     */
    private void registerSensors() {
        if (sensorsRegistered || sensorManager == null || SensorHub.getInstance() == null)
            return;

        sensorManager.registerListener(SensorHub.getInstance(), sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(SensorHub.getInstance(), sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(SensorHub.getInstance(), sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(SensorHub.getInstance(), sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_GAME);

        sensorsRegistered = true;
    }

    /**
     * Removes SensorHub from every sensor it was registered for, in a single call.
     */
    private void unregisterSensors() {
        if (!sensorsRegistered || sensorManager == null || SensorHub.getInstance() == null)
            return;

        sensorManager.unregisterListener(SensorHub.getInstance());

        sensorsRegistered = false;
    }

    /**
     * Returns the client's last fix, or null once destroyClient has run or before startTracking.
     */
    public AMapLocation getLastLocation() {
        if (locationClient != null)
            return locationClient.getLastKnownLocation();
        else
            return null;
    }

    /**
     * Clears speed, the slow and start counters and the step count, so a later journey starts from
     * zero.
     */
    public void resetCounters() {
        currentSpeed = 0;
        lowSpeedCount = 0;
        repeatStartCount = 0;
        SensorHub.stepCount = 0;
    }

    /**
     * Unlike autoStart, this ignores the auto-mode setting. acquireWakeLock does nothing if the
     * GPS-no-journey mode already holds the lock.
     */
    public void manualStart() {
        if (currentMode.equals(gpsJourneyMode))
            return;

        if (Build.VERSION.SDK_INT >= 21) {
            acquireWakeLock();
        }
        DebugLog.log("ALocationManager", "manual start");
        startJourney();
    }

    /**
     * Called from the GPS-no-journey branch of onLocationChanged; it starts nothing unless auto
     * mode is configured.
     */
    public void autoStart() {
        if (currentMode.equals(gpsJourneyMode))
            return;
        if (!JourneyConfig.journeyConfigData.isAutoMode) {
            DebugLog.log("ALocationManager", "isAutoMode == false, return!");
            return;
        }
        DebugLog.log("ALocationManager", "auto start");
        startJourney();
    }

    /**
     * The detector and its listeners are built before the mode switch, so the first journey fix
     * has a sensorRecorder to feed. journeyInProgress is set before sampleTimer starts, because
     * the timer's onFinish checks it to loop.
     */
    private void startJourney() {
        DebugLog.log("ALocationManager", "journey start !!!");

        JourneyEventLog.log("ALocationManager", "--------------- START ---------------");
        PhoneLog.log("ALocationManager", "--------------- START ---------------");
        MatrixLog.log("ALocationManager", "--------------- START ---------------");

        // Maneuver types 1, 2 and 3 become record types 51, 52 and 53, carrying the magnitude; any
        // other type dispatches nothing.
        sensorRecorder = FusedManeuverDetector.create(new ManeuverListener() {
            @Override
            public void onManeuverDetected(long timestamp, int stepLength, int maneuverType, int maneuverClass, double magnitude) {
                AccelLog.log("ALocationManager", System.currentTimeMillis() + "    magnitude == " + magnitude + "    maneuverType == " + maneuverType);
                switch (maneuverType) {
                    case 1:
                        EventDispatcher.dispatchRecord(new GpsRecord(getLastLocation(), 51, (float) magnitude));
                        break;
                    case 2:
                        EventDispatcher.dispatchRecord(new GpsRecord(getLastLocation(), 52, (float) magnitude));
                        break;
                    case 3:
                        EventDispatcher.dispatchRecord(new GpsRecord(getLastLocation(), 53, (float) magnitude));
                        break;
                }
            }
        });

        // Each tracker sample goes to the phone log and is sent as a PhoneSample with the same
        // time, axes and speed.
        sensorRecorder.setTrackerListener(new SampleListener() {
            @Override
            public void onSample(long timestamp, double x, double y, double z, double speed) {
                PhoneLog.log("ALocationManager", "Phone," + timestamp + "," + x + "," + y + "," + z + "," + speed);
                PhoneSample sample = new PhoneSample();
                sample.time = timestamp;
                sample.speed = speed;
                sample.x = x;
                sample.y = y;
                sample.z = z;
                EventDispatcher.dispatchPhoneSample(sample);
            }
        });

        // Copies the per-sample statistics into a GpsSample field by field, with coefficients 1 to
        // 4 stored as l1 to l4.
        sensorRecorder.setSampleStatsListener(new com.b.b.SampleListener() {
            @Override
            public void onSampleStats(SampleStats stats) {
                GpsSample sample = new GpsSample();
                sample.energy = stats.getSpectralEnergy();
                sample.iqr = stats.getIqr();
                sample.entropy = stats.getSpectralEntropy();
                sample.median = stats.getMedian();
                sample.mean = stats.getMean();
                sample.range = stats.getRange();
                sample.std = stats.getStdDev();
                sample.time = stats.getTimestamp();
                sample.l1 = stats.getCoef1();
                sample.l2 = stats.getCoef2();
                sample.l3 = stats.getCoef3();
                sample.l4 = stats.getCoef4();
                EventDispatcher.dispatchGpsSample(sample);
            }
        });

        // Copies the per-axis mean, median, standard deviation and 95th percentile of each window,
        // plus its magnitude, into AccelStats.
        sensorRecorder.setWindowListener(new WindowListener() {
            @Override
            public void onWindowStats(WindowStats stats) {
                AccelStats accelStats = new AccelStats();
                accelStats.time = stats.getTimestamp();
                accelStats.medianY = stats.getYMedian();
                accelStats.meanZ = stats.getZMean();
                accelStats.sdX = stats.getXStdDev();
                accelStats.medianX = stats.getXMedian();
                accelStats.meanY = stats.getYMean();
                accelStats.q95Z = stats.getZQ95();
                accelStats.medianZ = stats.getZMedian();
                accelStats.q95X = stats.getXQ95();
                accelStats.sdY = stats.getYStdDev();
                accelStats.meanX = stats.getXMean();
                accelStats.q95Y = stats.getYQ95();
                accelStats.sdZ = stats.getZStdDev();
                accelStats.magnitude = stats.getMagnitude();

                EventDispatcher.dispatchAccelStats(accelStats);
            }
        });

        // The GPS classifier is created only when ApiConfig.hasAccelerometer is false, and once
        // created it is reused by later journeys. It uses the same 51 to 53 record types, carrying
        // the magnitude.
        if(!ApiConfig.hasAccelerometer && gpsRecorder == null) {
            gpsRecorder = new TurnClassifier(new ManeuverSink() {
                @Override
                public void onManeuver(long timestamp, int maneuverType, int maneuverClass, double magnitude) {
                    AccelLog.log("ALocationManager", "gpsHADD:"+System.currentTimeMillis() + "    magnitude == " + magnitude + "    maneuverType == " + maneuverType);
                    switch (maneuverType) {
                        case 1:
                            EventDispatcher.dispatchRecord(new GpsRecord(getLastLocation(), 51, (float) magnitude));
                            break;
                        case 2:
                            EventDispatcher.dispatchRecord(new GpsRecord(getLastLocation(), 52, (float) magnitude));
                            break;
                        case 3:
                            EventDispatcher.dispatchRecord(new GpsRecord(getLastLocation(), 53, (float) magnitude));
                            break;
                    }
                }
            });
        }

        //初始化附加数据
        if(null != JourneyConfig.phoneInfoData) {
            JourneyConfig.phoneInfoData.refresh();
        } else {
            JourneyConfig.phoneInfoData = new PhoneInfo();
        }

        DebugLog.log("ALocationManager", "1");


        registerSensors();
        DebugLog.log("ALocationManager", "2");

        switchToGpsJourneyMode();
        DebugLog.log("ALocationManager", "3");

        if (ApiConfig.hardwareSupported) {
            DebugLog.log("ALocationManager", "4");

            try {
                // A minimum time and distance of 0 ask the platform for every GPS update.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener);
            }catch (SecurityException e){
                e.printStackTrace();
            }

        }

        DebugLog.log("ALocationManager", "5");

        // The start listener runs before journeyInProgress becomes true and before sampling
        // begins.
        if (startListener != null) {
            DebugLog.log("ALocationManager", "6");
            startListener.onStart();
        }
        DebugLog.log("ALocationManager", "7");

        journeyInProgress = true;
        ObjectStore.deleteObject(pendingDataFileName, context);
        DebugLog.log("ALocationManager", "8");

        // Without an accelerometer no samples are taken, and maneuvers come only from gpsRecorder
        // fed with fixes.
        if(ApiConfig.hasAccelerometer) {
            sampleTimer.start();
        }
        DebugLog.log("ALocationManager", "9");

        if (statusIntent == null) {
            // The action name also serves as the boolean extra key: true here, false in
            // stopJourney. The intent is reused for both.
            statusIntent = new Intent("com.evvirix.journey.Journey_Status_Change_Action");
        }
        statusIntent.putExtra("com.evvirix.journey.Journey_Status_Change_Action", true);
        if (context != null) {
            context.sendBroadcast(statusIntent);
        }
    }

    public void stopJourney() {
        // The guard means only journey mode can stop; repeated triggers from the step listener,
        // timeout or slow count do nothing once network mode is set.
        if(!currentMode.equals(gpsJourneyMode))
            return;

        previousFix = null;
        latestFix = null;

        DebugLog.log("ALocationManager", "journey stop !!!");
        DebugLog.log("ALocationManager", "switch to network location mode");

        // Counters reset before the flag clears and the mode switches, so the next GPS-no-journey
        // spell starts its start count from zero.
        resetCounters();

        journeyInProgress = false;

        unregisterSensors();


        switchToNetworkMode();

        // Stops the GPS updates that startJourney requested when hardwareSupported; removing a
        // listener that was never registered has no effect.
        locationManager.removeUpdates(gpsListener);

        // getSmoothedTable must return at least two rows of three values for the logging below. The
        // matrix is taken before the stop listener packs this journey's upload.
        double[][] matrix = sensorRecorder.getSmoothedTable();
        // The matrix is published before notifyStopListener, so the stop listener can read it.
        EventDispatcher.dataMatrix = matrix;

        // The status broadcast goes out after the stop listener has run.
        if (stopListener != null)
            notifyStopListener();

        if (statusIntent == null) {
            statusIntent = new Intent("com.evvirix.journey.Journey_Status_Change_Action");
        }
        statusIntent.putExtra("com.evvirix.journey.Journey_Status_Change_Action", false);
        if (context != null) {
            context.sendBroadcast(statusIntent);
        }

        // Logs the first three values of rows 0 and 1 to the matrix log.
        MatrixLog.log("ALocationManager", matrix[0][0] + "," + matrix[0][1] + "," + matrix[0][2]);
        MatrixLog.log("ALocationManager", matrix[1][0] + "," + matrix[1][1] + "," + matrix[1][2]);

        JourneyEventLog.log("ALocationManager", "--------------- STOP ---------------");
        PhoneLog.log("ALocationManager", "--------------- STOP ---------------");
        MatrixLog.log("ALocationManager", "--------------- STOP ---------------");
    }

    private void notifyStopListener() {
        stopListener.onStop();
    }

    /**
     * Compares the cell id read now with the one from the previous call. The first call compares
     * with 0, so any real id counts as a change. If the lookup throws, or returns neither CDMA nor
     * GSM, the id stays the same and the result is false.
     */
    public boolean isCellChanged() {
        if (telephonyManager == null)
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        previousCellId = currentCellId;
        try {
            if (telephonyManager.getCellLocation() instanceof CdmaCellLocation) {
                currentCellId = ((CdmaCellLocation) telephonyManager.getCellLocation()).getBaseStationId();

                DebugLog.log("ALocationManager", "CDMA CID == " + currentCellId);
            } else if (telephonyManager.getCellLocation() instanceof GsmCellLocation) {
                currentCellId = ((GsmCellLocation) telephonyManager.getCellLocation()).getCid();

                DebugLog.log("ALocationManager", "CID == " + currentCellId);
            }
        } catch (NullPointerException e) {
            DebugLog.log("ALocationManager", "no sim");
            e.printStackTrace();
        } catch (SecurityException e) {
            DebugLog.log("ALocationManager", "no phone permission");
        }

        return previousCellId != currentCellId;
    }


    /**
     * q3 is twice the square root of one minus the sum of the three squared values. If those
     * squares add up to more than 1, q3 and the logged angles are NaN. The angles are only logged;
     * the snapshot gets the raw values, and motionState is reset afterwards. A call that ends during
     * a journey is counted into the phone info, which is saved for a restart before the upload.
     */
    public void saveMotionState() {
        double q0, q1, q2, q3, x, y, z;
        q0 = motionState.qx;
        q1 = motionState.qy;
        q2 = motionState.qz;
        // For example, with qx, qy and qz all 0, q3 is 2, and all three angles come out as 0.
        q3 = Math.sqrt(1.0 - (q0 * q0 + q1 * q1 + q2 * q2)) * 2.0;

        x = Math.atan2(q3*q0 + 2*q1*q2, 1 - 2*q0*q0 - 2*q1*q1);
        y = Math.asin(q3*q1 - 2*q0*q2);
        z = Math.atan2(q3*q2 + 2*q0*q1, 1 - 2*q1*q1 - 2*q2*q2);

        // Moves a negative z into the range 0 to 2 pi by adding a full turn, so -0.5 becomes about
        // 5.78.
        z = z<0  ? z + 6.2831852 : z;
        JourneyEventLog.log("ALocationManager", motionState.callingDuration + "," + motionState.maxSpeed + "," + motionState.movingFlag + "," + x + "," + y + "," + z + "," + motionState.cosHeading);

        MotionSnapshot snapshot = new MotionSnapshot();
        snapshot.time = motionState.startTime;
        snapshot.duration = motionState.callingDuration;
        // The snapshot's proximity field gets the 0 or 1 movingFlag, and q2 to q4 get the smoothed
        // qx, qy and qz.
        snapshot.proximity = motionState.movingFlag;
        snapshot.speed = motionState.maxSpeed;
        snapshot.q2 = motionState.qx;
        snapshot.q3 = motionState.qy;
        snapshot.q4 = motionState.qz;
        EventDispatcher.dispatchSnapshot(snapshot);
        // The pending phone data is saved on each such call, so the counts survive a restart
        // before the journey's upload.
        if (journeyInProgress) {
            JourneyConfig.phoneInfoData.callCount++;
            JourneyConfig.phoneInfoData.callTime += motionState.callingDuration;
            ObjectStore.saveObject(JourneyConfig.phoneInfoData, pendingDataFileName, context);
        }
        motionState.reset();
    }

    private PowerManager.WakeLock wakeLock = null;

    /**
     * A partial wake lock is created and acquired only when none is held, so repeated calls never
     * stack acquisitions.
     */
    private void acquireWakeLock(){
        if(null == wakeLock){
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getCanonicalName());
            if(null != wakeLock){
                wakeLock.acquire();
            }
        }
    }

    private void releaseWakeLock(){
        // Release also clears the reference, so the next acquireWakeLock creates a new lock.
        if(null != wakeLock && wakeLock.isHeld()){
            wakeLock.release();
            wakeLock = null;
        }
    }


    // ------------------------- interfaces -------------------------------
    public interface JourneyStopListener {
        /**
         * Called from stopJourney after the journey's data matrix has been published.
         */
        public void onStop();
    }

    /**
     * Only one stop listener is kept; a later call replaces it, and null turns notification off.
     */
    public void setStopListener(JourneyStopListener listener) {
        stopListener = listener;
    }

    /**
     * Its onStart runs during startJourney, after sensors are registered and the mode has
     * switched.
     */
    public interface JourneyStartListener {
        public void onStart();
    }

    /**
     * Only one start listener is kept; a later call replaces it, and null turns notification off.
     */
    public void setStartListener(JourneyStartListener listener) {
        startListener = listener;
    }
}
