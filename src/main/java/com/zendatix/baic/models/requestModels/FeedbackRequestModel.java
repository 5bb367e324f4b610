/*
 * Writes the feedback body as appId and comment. The comment goes out exactly as set, and an appId
 * that was never set goes out as 0; describeModel does nothing here.
 */
package com.zendatix.baic.models.requestModels;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈: the user and the feedback text (Base64, as FeedbackActivity encodes it).
 */
public class FeedbackRequestModel extends BaseRequestModel {

    private int appId;
    private String comment;

    @Override
    public void addToJSONObject(JSONObject jsonObject) throws JSONException {
        jsonObject.put("appId", appId);
        jsonObject.put("comment", comment);
    }

    @Override
    public void describeModel() {

    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
