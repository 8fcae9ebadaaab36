package com.tencent.ysdk.shell;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns an event from the host's client ({"eventName":..., "eventData":...}) into a task.
 */
public class CgEventParser {

    public CgEventTask parse(String eventJson) throws JSONException {
        JSONObject event = new JSONObject(eventJson);
        // A missing eventName throws JSONException, while a missing eventData becomes "".
        return new CgEventTask(event.getString("eventName"), event.optString("eventData"));
    }
}
