/*
 * Writes the page number and page size as strings; org.json drops a key whose value is null.
 */
package com.evvirix.journey.http.payload;

import org.json.JSONException;
import org.json.JSONObject;

public class PagePayload extends JsonPart{

    public String pageNo;
    public String pageSize;
    @Override
    public void toJson(JSONObject json) throws JSONException {
        json.put("pageNo",pageNo);
        json.put("pageSize",pageSize);
    }
}
