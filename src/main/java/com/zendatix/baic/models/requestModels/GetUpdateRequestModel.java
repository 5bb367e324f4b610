/*
 * Builds an update check that sends the current app version when it is known, plus a fixed device
 * type of "1".
 */
package com.zendatix.baic.models.requestModels;

import com.zendatix.baic.utilities.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUpdateRequestModel extends BaseRequestModel {

    public GetUpdateRequestModel() {
        // Empty by default; useVersion is public and set directly by callers.
        this.useVersion = "";
    }

    public String useVersion;
    private String deviceType = "1";

    @Override
    public void addToJSONObject(JSONObject jsonObject) throws JSONException {
        // Left out when blank; deviceType is always sent.
        if (!AppUtils.isBlank(this.useVersion)) {
            jsonObject.put("useVersion", this.useVersion);
        }
        jsonObject.put("deviceType", deviceType);
    }

    @Override
    public void describeModel() {

    }
}
