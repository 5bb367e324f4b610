/*
 * Static settings and phone info shared across the recorder.
 */
package com.evvirix.journey.utils;

import com.evvirix.journey.model.JourneyConfigData;
import com.evvirix.journey.model.PhoneInfo;

/**
 * The recorder's current settings and the phone information of the running journey.
 */
public class JourneyConfig {
    /**
     * Null until JourneyManager.setConfigData; DebugLog treats null as logging off.
     */
    public static JourneyConfigData journeyConfigData;
    public static PhoneInfo phoneInfoData;
}
