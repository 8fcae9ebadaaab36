/*
 * Carries a login result as a game event with a fixed name and a JSON payload. The nested Builder
 * collects open id, success flag, channel, error code and message, and build() serialises them
 * once into the event. The private constructor means build() is the only way to obtain an
 * instance.
 */
package com.tencent.ysdk.shell;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResultEvent extends CgGameEventMessage {
    /**
     * Set only in build(): the serialised JSON, or "none" when serialising failed.
     */
    private String json;

    private LoginResultEvent() {
    }

    @Override
    public String getEventName() {
        return "YSDK_LOGIN_RESULT_EVENT";
    }

    @Override
    public String getEventData() {
        return json;
    }

    public static class Builder {
        private String openId;
        private boolean loginSucceeded;
        private String loginChannel;
        private int errCode;
        private String errMsg;

        /**
         * Android's JSONObject drops a key whose value is null, so an unset openId, errMsg or
         * loginChannel is simply absent from the output.
         */
        private String toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("gameOpenId", openId);
            json.put("isLoginSucc", loginSucceeded);
            json.put("errCode", errCode);
            json.put("errMsg", errMsg);
            json.put("loginChannel", loginChannel);
            return json.toString();
        }

        public Builder setErrCode(int errCode) {
            this.errCode = errCode;
            return this;
        }

        public Builder setErrMsg(String errMsg) {
            this.errMsg = errMsg;
            return this;
        }

        public Builder setOpenId(String openId) {
            this.openId = openId;
            return this;
        }

        public Builder setLoginChannel(String loginChannel) {
            this.loginChannel = loginChannel;
            return this;
        }

        public Builder setLoginSucceeded(boolean loginSucceeded) {
            this.loginSucceeded = loginSucceeded;
            return this;
        }

        public LoginResultEvent build() {
            LoginResultEvent event = new LoginResultEvent();
            try {
                event.json = this.toJson();
            } catch (JSONException e) {
                YsdkLogger.error("YSDK.YSDKLoginResultRemoteEvent", e.getMessage());
                event.json = "none";
            }
            return event;
        }
    }
}
