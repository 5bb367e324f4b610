/*
 * Builds a request for registration info that carries an application id and the device token
 * UserModel held at construction. addToJSONObject writes both after blank checks, and
 * describeModel logs both values under the "Registration Model" tag.
 */
package com.zendatix.baic.models.requestModels;

import com.zendatix.baic.models.UserModel;
import com.zendatix.baic.utilities.AppUtils;
import com.zendatix.baic.utilities.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUniRegInfoRequestMode extends BaseRequestModel {

    /**
     * A primitive int, so it is never null; the constructor sets it to 0.
     */
    private int appId;
    private String deviceToken;

    public GetUniRegInfoRequestMode() {
        this.appId = 0;
        this.deviceToken = UserModel.getInstance().getmDeviceToken();
    }

    @Override
    public void addToJSONObject(JSONObject jsonObject) throws JSONException {
        // Because appId is an int, the tested text is its digits, "0" by default.
        if (!AppUtils.isBlank(appId + "")) {
            jsonObject.put("appId", appId);
        }
        // The token taken from UserModel may be blank or null; it is written only if
        // AppUtils.isBlank returns false.
        if (!AppUtils.isBlank(deviceToken)) {
            jsonObject.put("deviceToken", deviceToken);
        }
    }

    @Override
    public void describeModel() {
        DebugLog.logMessage("Registration Model", "================ BEGIN =================");
        DebugLog.logMessage("Registration Model", "appId: " + appId);
        // The device token is written to the log in full.
        DebugLog.logMessage("Registration Model", "deviceToken: " + deviceToken);
        DebugLog.logMessage("Registration Model", "================== END =================");
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }
}
