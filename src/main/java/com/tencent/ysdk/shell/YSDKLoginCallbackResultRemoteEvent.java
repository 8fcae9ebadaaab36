/*
 * Remote game event reporting the login callback result, whose data is a JSON string holding
 * gameOpenId. The private constructor leaves Builder as the only way to make one, and build
 * computes the payload once.
 */
package com.tencent.ysdk.shell;

import org.json.JSONException;
import org.json.JSONObject;

public class YSDKLoginCallbackResultRemoteEvent extends CgGameEventMessage {

    private String payload;

    private YSDKLoginCallbackResultRemoteEvent() {
    }

    @Override
    public String getEventName() {
        return "YSDK_LOGIN_CALLBACK_RESULT_EVENT";
    }

    @Override
    public String getEventData() {
        return payload;
    }

    public static class Builder {

        private String gameOpenId;

        /**
         * org.json drops a key whose value is null, so an unset gameOpenId yields "{}".
         */
        private String buildPayload() throws JSONException {
            JSONObject payload = new JSONObject();
            payload.put("gameOpenId", gameOpenId);

            return payload.toString();
        }

        public Builder setGameOpenId(String gameOpenId) {
            this.gameOpenId = gameOpenId;
            return this;
        }

        public YSDKLoginCallbackResultRemoteEvent build() {
            YSDKLoginCallbackResultRemoteEvent event = new YSDKLoginCallbackResultRemoteEvent();

            try {
                event.payload = buildPayload();
            } catch (JSONException e) {
                YsdkLogger.error("YSDK.YSDKLoginCallbackResultRemoteEvent", e.getMessage());
                // Falls back to the literal "none", so getEventData never returns null from a
                // built event.
                event.payload = "none";
            }

            return event;
        }
    }
}
