/*
 * Writes the start time string under sttTme; a null start time leaves the key out.
 */
package com.evvirix.journey.http.payload;

import org.json.JSONException;
import org.json.JSONObject;

public class StartTimePayload extends JsonPart{

    public String startTime;

    @Override
    public void toJson(JSONObject json) throws JSONException {
        json.put("sttTme",startTime);
    }
}
