/*
 * Builds a login payload from a user name, a password and an optional verification code, plus the
 * device token UserModel held at construction. addToJSONObject writes the user name under "tel",
 * the password under "passWord" and the code under "code", each only when non-blank.
 */
package com.zendatix.baic.models.requestModels;

import com.zendatix.baic.models.UserModel;
import com.zendatix.baic.utilities.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequestModel extends BaseRequestModel {

    private String deviceToken;
    private String Username;
    private String Password;
    /**
     * Unlike the other fields it is not initialised, so it stays null until setCode is called.
     */
    private String code;

    public LoginRequestModel() {
        this.deviceToken = UserModel.getInstance().getmDeviceToken();
        this.Username = "";
        this.Password = "";
    }

    @Override
    public void describeModel() {

    }

    @Override
    public void addToJSONObject(JSONObject jsonObject) throws JSONException {
        // The user name is sent under the key "tel", not under a user-name key.
        if (!AppUtils.isBlank(this.Username)) {
            jsonObject.put("tel", this.Username);
        }

        if (!AppUtils.isBlank(this.Password)) {
            jsonObject.put("passWord", this.Password);
        }
        if (!AppUtils.isBlank(this.code)) {
            jsonObject.put("code", this.code);
        }
        // The token is always put; org.json omits it when it is null.
        jsonObject.put("deviceToken", deviceToken);
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }


    public String getUsername() {
        return Username;
    }

    public void setUsername(String username) {
        Username = username;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }
}
