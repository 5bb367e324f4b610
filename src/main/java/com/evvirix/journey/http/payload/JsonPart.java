/*
 * Base for request body pieces. Each subclass adds its own keys into one shared JSON object.
 */
package com.evvirix.journey.http.payload;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A part of a request body that writes its keys into a JSON object. Serializable, because queued
 * uploads are kept on disk.
 */
public abstract class JsonPart implements Serializable {
    /**
     * A fixed id lets body parts that were stored earlier still deserialize.
     */
    private static final long serialVersionUID = 1L;

    public abstract void toJson(JSONObject json) throws JSONException;

    /**
     * This only delegates, so subclasses add their keys by implementing toJson.
     */
    public void appendParams(JSONObject json) throws JSONException {
        toJson(json);
    }
}
