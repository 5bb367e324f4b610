/*
 * Defines the contract every request payload follows: addToJSONObject writes the model's fields
 * into a JSONObject the caller supplies, and describeModel may log them.
 */
package com.zendatix.baic.models.requestModels;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRequestModel implements Serializable {

    public abstract void addToJSONObject(JSONObject jsonObject) throws JSONException;

    public abstract void describeModel();

}
