/*
 * Builds a request for the user's device information from an application id and the device token
 * read from UserModel in the constructor. addToJSONObject writes both after blank checks, and
 * describeModel logs them under the "Registration Model" tag.
 */
package com.zendatix.baic.models.requestModels;

import com.zendatix.baic.models.UserModel;
import com.zendatix.baic.utilities.AppUtils;
import com.zendatix.baic.utilities.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户的设备信息
 */
public class GetUserDeviceRequestMode extends BaseRequestModel {

    /**
     * The constructor does not set it, so it keeps Java's int default of 0 until setAppId runs.
     */
    private int appId;
    private String deviceToken;

    public GetUserDeviceRequestMode() {
        this.deviceToken = UserModel.getInstance().getmDeviceToken();
    }

    @Override
    public void addToJSONObject(JSONObject jsonObject) throws JSONException {
        // An int joined with "" gives its digits, for example "0", so the tested text is never
        // empty.
        if (!AppUtils.isBlank(appId + "")) {
            jsonObject.put("appId", appId);
        }
        // The token is included only when AppUtils.isBlank returns false for it.
        if (!AppUtils.isBlank(deviceToken)) {
            jsonObject.put("deviceToken", deviceToken);
        }
    }

    @Override
    public void describeModel() {
        DebugLog.logMessage("Registration Model", "================ BEGIN =================");
        DebugLog.logMessage("Registration Model", "appId: " + appId);
        // Logs the full device token.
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
