/*
 * Writes no fields; toJson leaves the given JSONObject unchanged.
 */
package com.evvirix.journey.http.payload;

import org.json.JSONObject;

public class EmptyPayload extends JsonPart{

    public EmptyPayload(){

    }
    @Override
    public void toJson(JSONObject json) {

    }
}
