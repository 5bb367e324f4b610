/*
 * Device and call details for one journey, rebuilt by refresh.
 */
package com.evvirix.journey.model;

import android.os.Build;

import java.io.Serializable;

/**
 * The device and its calls during one journey.
 */
public class PhoneInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public int callCount;
    /**
     * Total call time in ms.
     */
    public long callTime;
    /**
     * refresh never sets deviceId or userCode, so they keep whatever was assigned last.
     */
    public String deviceId;
    public String deviceOs;
    public String deviceType;
    public String sdkVersion;
    public String systemVersion;
    public String userCode;

    /**
     * A new object already carries the device fields and zeroed counters.
     */
    public PhoneInfo() {
        refresh();
    }

    /**
     * Reads the device again and zeroes the call counters for a new journey.
     */
    public void refresh() {
        callCount = 0;
        callTime = 0;
        deviceOs = "Android";
        // The manufacturer and the model are joined with one space.
        deviceType = Build.MANUFACTURER + " " + Build.MODEL;
        sdkVersion = String.valueOf(Build.VERSION.SDK_INT);
        systemVersion = Build.VERSION.RELEASE;
    }
}
