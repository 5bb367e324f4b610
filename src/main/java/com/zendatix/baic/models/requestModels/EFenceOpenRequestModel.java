/*
 * Builds the JSON body for opening the fence. The base class writes appId and deviceToken first,
 * then this class adds the six fence fields. All six are strings, so callers format the numbers
 * themselves, and the setters must run before addToJSONObject.
 */
package com.zendatix.baic.models.requestModels;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开电子围栏: appId and deviceToken, then the fence centre (map and GPS coordinates as text), its
 * address and its radius in metres.
 */
public class EFenceOpenRequestModel extends GetUserDeviceRequestMode {

    private String address;
    private String latitude;
    private String longitude;
    private String gpsLatitude;
    private String gpsLongitude;
    private String range;

    @Override
    public void addToJSONObject(JSONObject jsonObject) throws JSONException {
        super.addToJSONObject(jsonObject);
        // JSONObject.put removes a key whose value is null, so a field that was never set is left
        // out of the body rather than sent empty.
        jsonObject.put("address", address);
        jsonObject.put("latitude", latitude);
        jsonObject.put("longitude", longitude);
        jsonObject.put("gpsLatitude", gpsLatitude);
        jsonObject.put("gpsLongitude", gpsLongitude);
        jsonObject.put("range", range);
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setGpsLatitude(String gpsLatitude) {
        this.gpsLatitude = gpsLatitude;
    }

    public void setGpsLongitude(String gpsLongitude) {
        this.gpsLongitude = gpsLongitude;
    }

    public void setRange(String range) {
        this.range = range;
    }
}
