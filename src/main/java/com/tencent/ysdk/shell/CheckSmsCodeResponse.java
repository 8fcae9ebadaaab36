/*
 * Server response for an SMS code check: parseBody fills the shared fields through
 * parseCommonFields, then reads openid, which optString leaves empty rather than null when absent.
 */
package com.tencent.ysdk.shell;

import org.json.JSONObject;

public class CheckSmsCodeResponse extends ServerResponse {
    private String openId;

    public CheckSmsCodeResponse() {
    }

    public String getOpenId() {
        return this.openId;
    }

    @Override
    public void parseBody(JSONObject json) {
        super.parseCommonFields(json);
        this.openId = json.optString("openid");
        YsdkLogger.debug("YSDK.CheckSmsCodeResponse", "openid= " + this.openId);
    }
}
