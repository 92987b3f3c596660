/*
 * Stand-in for the Facebook SDK class com.facebook.GraphResponse.
 * Reads no setting. A failed request (signed out, unknown path) answers with a null raw response
 * and a null JSON object, as the real SDK's error responses do.
 */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject json;

    GraphResponse(JSONObject json) {
        this.json = json;
    }

    public JSONObject getJSONObject() {
        return json;
    }

    public String getRawResponse() {
        return json == null ? null : json.toString();
    }

    @Override
    public String toString() {
        return "{Response: graphObject: " + json + ", error: " + (json == null ? "sin respuesta" : "null") + "}";
    }
}
