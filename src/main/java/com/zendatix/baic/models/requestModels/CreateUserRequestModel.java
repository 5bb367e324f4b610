/*
 * Builds the registration payload from a phone number, a verification code and an optional
 * password. It adds a fixed system id and the device token that UserModel held when the instance
 * was created. addToJSONObject writes nothing at all unless both tel and code are non-blank, and
 * describeModel logs the phone and code while masking the password.
 */
package com.zendatix.baic.models.requestModels;

import com.zendatix.baic.models.UserModel;
import com.zendatix.baic.utilities.AppUtils;
import com.zendatix.baic.utilities.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateUserRequestModel extends BaseRequestModel {

    /**
     * Fixed system identifier, sent under the key "sysId" with every payload this model writes.
     */
    private String sysId = "IMEI_AND00000002";
    private String appId = "1010";
    /**
     * Read once from the UserModel singleton when the object is constructed; a token that
     * UserModel obtains later is not seen by this instance.
     */
    private String deviceToken = UserModel.getInstance().getmDeviceToken();
    private String mPassword;
    private String tel;
    private String code;

    /**
     * The user fields start as empty strings rather than null, so the getters return "" until the
     * setters run.
     */
    public CreateUserRequestModel() {
        this.tel = "";
        this.code = "";
        this.mPassword = "";
    }

    @Override
    public void describeModel() {
        DebugLog.logMessage("Registration Model", "================ BEGIN =================");
        DebugLog.logMessage("Registration Model", "tel: " + tel);
        DebugLog.logMessage("Registration Model", "code: " + code);
        // the password itself is never written to the log
        DebugLog.logMessage("Registration Model", "mPassword: ******");
        DebugLog.logMessage("Registration Model", "================== END =================");
    }

    public String getmPassword() {
        return this.mPassword;
    }

    public void setmPassword(String mPassword) {
        this.mPassword = mPassword;
    }

    public String getTel() {
        return this.tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getCode() {
        return this.code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public void addToJSONObject(JSONObject jsonObject) throws JSONException {
        // If either tel or code is blank, the method returns with jsonObject untouched, so callers
        // must set both before serializing.
        if (AppUtils.isBlank(this.tel) || AppUtils.isBlank(this.code)) return;
        jsonObject.put("sysId", sysId);
        if (!AppUtils.isBlank(this.tel)) {
            jsonObject.put("tel", this.tel);
        }
        if (!AppUtils.isBlank(this.code)) {
            jsonObject.put("code", this.code);
        }
        // The password is optional: it goes out under "passWord" only when non-blank.
        if (!AppUtils.isBlank(this.mPassword)) {
            jsonObject.put("passWord", this.mPassword);
        }
        // The token is written without a blank check; org.json drops the key when the token is
        // null.
        jsonObject.put("deviceToken", deviceToken);
    }
}
