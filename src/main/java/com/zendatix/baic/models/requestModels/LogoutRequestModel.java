/*
 * Builds a logout payload that holds only an application id. The id defaults to 0 and is public,
 * so callers can set it directly or through setAppId.
 */
package com.zendatix.baic.models.requestModels;

import com.zendatix.baic.utilities.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 退出登录
 */
public class LogoutRequestModel extends BaseRequestModel {


    public Integer appId;

    public LogoutRequestModel() {
        this.appId = 0;
    }

    public Integer getAppId() {
        return appId;
    }

    public void setAppId(Integer appId) {
        this.appId = appId;
    }

    @Override
    public void addToJSONObject(JSONObject jsonObject) throws JSONException {
        // A null appId concatenates to "null", so the tested text is never empty.
        if (!AppUtils.isBlank(appId+"")) {
            jsonObject.put("appId", appId);
        }
    }

    @Override
    public void describeModel() {

    }
}
