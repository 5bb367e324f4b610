/*
 * Serializes an OBD binding request: callers fill the token, application id and OBD id through the
 * setters, then addToJSONObject copies them into the supplied JSONObject. describeModel logs
 * nothing.
 */
package com.zendatix.baic.models.requestModels;

import com.zendatix.baic.utilities.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定obd
 */
public class BindOBDRequestModel extends BaseRequestModel {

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
        // The token is added only when AppUtils.isBlank returns false for it.
        if (!AppUtils.isBlank(deviceToken)) {
            jsonObject.put("deviceToken", deviceToken);
        }
        // appId + "" never yields an empty string: a null appId becomes the text "null" and 0
        // becomes "0", and that text is what the check sees.
        if (!AppUtils.isBlank(appId + "")) {
            jsonObject.put("appId", appId);
        }
        // Always written; org.json leaves the key out when obdId is null.
        jsonObject.put("obdId", obdId);
    }

    @Override
    public void describeModel() {

    }
}
