package com.tencent.ysdk.shell;

import org.json.JSONObject;

/**
 * An answer of the phone-number gateway: code, status, message, msgId and timeCost, with the
 * data under the key that getTypeName names.
 */
public abstract class BaseResponse {

    protected int code = -1;

    protected String status;

    protected String message;

    protected String msgId;

    protected long timeCost;

    public void parse(JSONObject json) {
        // Defaults to -1, so a missing code never reads as 0.
        code = json.optInt("code", -1);
        status = json.optString("status");
        message = json.optString("message");
        msgId = json.optString("msgId");
        timeCost = json.optLong("timeCost");
        // optJSONObject gives null when the key is missing or its value is not an object, so
        // parseJson must accept null.
        parseJson(json.optJSONObject(getTypeName()));
    }

    protected abstract String getTypeName();

    protected abstract void parseJson(JSONObject json);
}
