/*
 * Serializes a SIM lookup for an OBD device: setters store the token, application id and OBD id,
 * and addToJSONObject copies them into the given JSONObject. describeModel logs nothing.
 */
package com.zendatix.baic.models.requestModels;

import com.zendatix.baic.utilities.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSimRequestModel extends BaseRequestModel {

    private String deviceToken;
    private Integer appId;
    private String obdId;

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public Integer getAppId() {
        return appId;
    }

    public void setAppId(Integer appId) {
        this.appId = appId;
    }

    public String getObdId() {
        return obdId;
    }

    public void setObdId(String obdId) {
        this.obdId = obdId;
    }

    @Override
    public void addToJSONObject(JSONObject jsonObject) throws JSONException {
        // The token is written only when AppUtils.isBlank returns false for it.
        if (!AppUtils.isBlank(deviceToken)) {
            jsonObject.put("deviceToken", deviceToken);
        }
        // The concatenation yields "null" for a null appId and the digits otherwise, never an
        // empty string.
        if (!AppUtils.isBlank(appId + "")) {
            jsonObject.put("appId", appId);
        }
        // obdId is put without a check; org.json skips a null value.
        jsonObject.put("obdId", obdId);
    }

    @Override
    public void describeModel() {

    }
}
