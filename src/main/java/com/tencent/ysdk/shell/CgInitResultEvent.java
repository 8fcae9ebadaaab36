/*
 * Event that tells the cloud-game host the SDK's init result. Its Builder collects sessionId and
 * pluginVersion into a JSON object, and build() fixes that JSON text as the event data.
 */
package com.tencent.ysdk.shell;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the host that the SDK has joined it: the session and the loaded plugin version.
 */
public class CgInitResultEvent extends CgGameEventMessage {
    /**
     * Set only by Builder.build; an event created directly returns null data.
     */
    private String data;

    @Override
    public String getEventName() {
        return "YSDK_CG_INIT_RESULT_EVENT";
    }

    @Override
    public String getEventData() {
        return data;
    }

    public static class Builder {
        private final JSONObject json = new JSONObject();

        public Builder setSessionId(String sessionId) {
            return put("sessionId", sessionId);
        }

        public Builder setPluginVersion(String pluginVersion) {
            return put("pluginVersion", pluginVersion);
        }

        /**
         * A JSONException is logged and that key skipped, so the chain continues. With org.json,
         * putting a null value removes the key.
         */
        private Builder put(String key, String value) {
            try {
                json.put(key, value);
            } catch (JSONException e) {
                YsdkLogger.error("YSDK_CG_LOGIN", e.getMessage());
            }
            return this;
        }

        public CgInitResultEvent build() {
            CgInitResultEvent event = new CgInitResultEvent();
            // The text is captured at build time, so later setter calls on the same Builder don't
            // change events already built.
            event.data = json.toString();
            return event;
        }
    }
}
