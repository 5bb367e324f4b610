/*
 * One GPS reading, mapped to and from JSON by fastjson under the names in its annotations. copy
 * gives TurnClassifier its own instance, and ManeuverDetector reads sysTime, timestamp and
 * accuracy when matching sensor events to recent fixes.
 */
package com.b.c.b;

import com.alibaba.fastjson.annotation.JSONField;

public class GpsFix {

    /**
     * GPS time, JSON key gpsTime; TurnClassifier measures fix intervals and its suppression window
     * with it.
     */
    @JSONField( name = "gpsTime")
    private long timestamp;

    /**
     * System time, JSON key sysTime; TurnClassifier reports maneuvers with it, and
     * ManeuverDetector.accuracyAt uses it when above 0, falling back to timestamp otherwise.
     */
    @JSONField( name = "sysTime")
    private long sysTime;

    @JSONField( name = "gpsLatitude")
    private double latitude;

    @JSONField( name = "gpsLongitude")
    private double longitude;

    /**
     * Has no JSONField, so fastjson uses its default name for it.
     */
    private double speed;

    /**
     * TurnClassifier ignores fixes whose accuracy is 0 or less, or above 30.
     */
    @JSONField( name = "gpsAccuracy")
    private double accuracy;

    @JSONField( name = "gpsCourse")
    private double course;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude( double latitude ) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude( double longitude ) {
        this.longitude = longitude;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed( double speed ) {
        this.speed = speed;
    }

    public double getAccuracy() {
        return accuracy;
    }

    public void setAccuracy( double accuracy ) {
        this.accuracy = accuracy;
    }

    public double getCourse() {
        return course;
    }

    public void setCourse( double course ) {
        this.course = course;
    }

    /**
     * Copies every field one by one, so a stored copy is unaffected by later changes to the
     * caller's fix.
     */
    public GpsFix copy() {
        GpsFix x = new GpsFix();
        x.setTimestamp( this.getTimestamp() );
        x.setSysTime(this.getSysTime());
        x.setLatitude( this.getLatitude() );
        x.setLongitude( this.getLongitude() );
        x.setAccuracy( this.getAccuracy() );
        x.setSpeed( this.getSpeed() );
        x.setCourse( this.getCourse() );
        return x;
    }

    @Override
    public String toString() {
        // Omits sysTime, accuracy and course.
        return timestamp + "," + latitude + "," + longitude + "," + speed;
    }

    public long getSysTime() {
        return sysTime;
    }

    public void setSysTime(long sysTime) {
        this.sysTime = sysTime;
    }
}
