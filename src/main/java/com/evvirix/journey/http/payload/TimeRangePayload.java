/*
 * Writes the start and end time strings under sttTme and endTme; org.json omits either key while
 * its value is null.
 */
package com.evvirix.journey.http.payload;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeRangePayload extends JsonPart{
    public String startTime;
    public String endTime;

    @Override
    public void toJson(JSONObject json) throws JSONException {
        json.put("sttTme",startTime);
        json.put("endTme",endTime);
    }
}
