/*
 * Builds a car-location request whose only content is an application id.
 */
package com.zendatix.baic.models.requestModels;

import com.zendatix.baic.utilities.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 只是车辆的位置
 */
public class OnlyCarLocationRequestModel extends BaseRequestModel {

    private int appId;

    public int getAppId() {
        return appId;
    }

    /**
     * The Integer argument is unboxed into the int field, so passing null throws
     * NullPointerException; if never set, the field stays 0.
     */
    public void setAppId(Integer appId) {
        this.appId = appId;
    }

    @Override
    public void addToJSONObject(JSONObject jsonObject) throws JSONException {
        // The blank check sees the int's digits, "0" by default.
        if (!AppUtils.isBlank(appId+"")) {
            jsonObject.put("appId", appId);
        }
    }

    @Override
    public void describeModel() {

    }
}
