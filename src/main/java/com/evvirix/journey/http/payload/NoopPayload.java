/*
 * Writes no fields; toJson leaves the given JSONObject as it was.
 */
package com.evvirix.journey.http.payload;

import org.json.JSONObject;

public class NoopPayload extends JsonPart{

    @Override
    public void toJson(JSONObject json) {
    }
}
