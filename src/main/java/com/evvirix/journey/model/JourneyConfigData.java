/*
 * Plain serializable settings object that JourneyManager writes to disk and that is read back on
 * later starts.
 */
package com.evvirix.journey.model;

import java.io.Serializable;

/**
 * Settings of the recorder, given by the app through JourneyManager.setConfigData and kept in
 * JourneyConfigPersistence.sdf.
 */
public class JourneyConfigData implements Serializable {
    /**
     * The saved settings file is read back by deserialization, so changing this id makes older
     * saves unreadable.
     */
    private static final long serialVersionUID = 1L;

    public boolean isForeground;
    /**
     * Automatic starts are on unless the app turns them off.
     */
    public boolean isAutoMode = true;
    public boolean isLogEnable;
    public String title;
    public String message;
    /**
     * The platform's location icon is used until the app sets its own.
     */
    public int smallIcon = android.R.drawable.ic_menu_mylocation;
    public int largeIcon;
    /**
     * Id of the recorder's foreground notification; it must not be 0.
     */
    public int noticeId = 2;
    public String secretKey;
    public String channelId;
    public String userId;
    public String licenseNum;
    public String vin;
}
