/*
 * Snapshot of a journey point that can travel inside serialized uploads. The constructor copies
 * the fix's values into plain fields and stamps the wall clock. EventDispatcher then appends
 * window features and statistics to the newest record.
 */
package com.evvirix.journey.model;

import com.amap.api.location.AMapLocation;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One point of a journey: a fix (type 1, 3 = start, 4 = end) or a driving event (51 harsh
 * acceleration, 52 harsh braking, 53 harsh turn) with its value. The fix's values are copied, so
 * the record can be serialized.
 */
public class GpsRecord implements Serializable {
    /**
     * A fixed id lets records saved in queued uploads deserialize again.
     */
    private static final long serialVersionUID = 1L;

    public int pointType;
    public long sampleTime;
    public double longitude, latitude;
    public float orientation;
    public float speed;
    public int satelliteNum;
    public float accuracy;
    public double altitude;
    public long systemTime;
    public float accelerationValue;
    /**
     * The lists start empty and never null, so EventDispatcher can append to them without checks.
     */
    public ArrayList<AccelStats> statsList = new ArrayList<>();
    public ArrayList<GpsSample> featureList = new ArrayList<>();
    public ArrayList<GravitySample> accelerationList = new ArrayList<>();

    /**
     * @param location the fix, or null when none is known yet (the position stays 0)
     */
    public GpsRecord(AMapLocation location, int type, float accelerationValue) {
        this.pointType = type;
        this.accelerationValue = accelerationValue;
        // The phone's clock when the record is built, separate from the fix's own time in
        // sampleTime.
        this.systemTime = System.currentTimeMillis();
        // Without a fix, time, position, speed and the other fix values all stay 0.
        if (location != null) {
            sampleTime = location.getTime();
            longitude = location.getLongitude();
            latitude = location.getLatitude();
            orientation = location.getBearing();
            speed = location.getSpeed();
            satelliteNum = location.getSatellites();
            accuracy = location.getAccuracy();
            altitude = location.getAltitude();
        }
    }
}
