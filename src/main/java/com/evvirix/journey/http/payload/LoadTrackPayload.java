/*
 * Writes the loadTrack string under the same key; it defaults to "0", so the key is present unless
 * the field is set to null.
 */
package com.evvirix.journey.http.payload;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadTrackPayload extends JsonPart{
    public String loadTrack = "0";

    @Override
    public void toJson(JSONObject json) throws JSONException {
        json.put("loadTrack",loadTrack);
    }
}
