package com.tencent.ysdk.shell;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event the game sends to the cloud-game host: a name and its data, sent as one JSON message.
 * Events the host's client sends back have the same form (see CgEventParser).
 */
public abstract class CgGameEventMessage {

    public abstract String getEventName();

    public abstract String getEventData();

    public String toMessage() {
        try {
            // JSONObject.put drops a key whose value is null, so a null eventData sends no
            // eventData key.
            return new JSONObject().put("eventName", getEventName()).put("eventData", getEventData()).toString();
        } catch (JSONException e) {
            // The message is "{}" on failure, never null.
            return "{}";
        }
    }
}
