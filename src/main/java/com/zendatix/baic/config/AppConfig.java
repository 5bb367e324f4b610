package com.zendatix.baic.config;

import com.evvirix.journey.model.JourneyConfigData;

/**
 * Static defaults set once at class load. The fields are public and can be reassigned from
 * anywhere.
 */
public class AppConfig {
    static public JourneyConfigData journeyConfig;
    static public String channelId;             //渠道ID
    static public String channelSuffix;         //渠道后缀
    /** When set (scheme://host:port), replaces the scheme and host of every ApiRequest URL. */
    static public String apiServer = "";

    static {
        journeyConfig = new JourneyConfigData();
        channelId = "bq";
        channelSuffix = "";
    }
}
