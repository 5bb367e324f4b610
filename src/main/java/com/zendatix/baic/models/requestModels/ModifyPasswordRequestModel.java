/*
 * Builds a password-change request from the current and new passwords, an application id, and the
 * device token UserModel held at construction. addToJSONObject writes appId and each non-blank
 * password, and always writes the token last. Both passwords start as empty strings and appId as
 * 0.
 */
package com.zendatix.baic.models.requestModels;

import com.zendatix.baic.models.UserModel;
import com.zendatix.baic.utilities.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改用户密码
 */

public class ModifyPasswordRequestModel extends BaseRequestModel {

    private String deviceToken;
    private int appId;
    private String Password;
    private String Newpassword;

    public ModifyPasswordRequestModel() {
        this.deviceToken = UserModel.getInstance().getmDeviceToken();
        this.appId=0;
        this.Password="";
        this.Newpassword="";
    }

    @Override
    public void describeModel() {

    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }



    @Override
    public void addToJSONObject(JSONObject jsonObject) throws JSONException {
        // appId is an int, so the checked text is its digits, "0" by default.
        if (!AppUtils.isBlank(appId+"")) {
            jsonObject.put("appId", appId);
        }
        // The current password goes out under "passWord" and the new one under "newPassWord"; a
        // blank one is left out without any error.
        if (!AppUtils.isBlank(this.Password)) {
            jsonObject.put("passWord", this.Password);
        }
        if (!AppUtils.isBlank(this.Newpassword)) {
            jsonObject.put("newPassWord", this.Newpassword);
        }
        // Written without a blank check; org.json drops the key when the token is null.
        jsonObject.put("deviceToken",deviceToken);
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public String getNewpassword() {
        return Newpassword;
    }

    public void setNewpassword(String newpassword) {
        Newpassword = newpassword;
    }
}
