package com.tencent.ysdk.shell;

import org.json.JSONObject;

/**
 * An answer of the SDK server: ret 0 is success, flag and msg tell a failure; parseBody reads
 * the rest of the JSON.
 */
public abstract class ServerResponse {

    public int ret = -1;

    public int flag;

    public String msg = "";

    public void onResponseData(int retCode, JSONObject response) {
        // retCode is 0 for a JSON answer; parseBody may replace it with the server's ret through
        // parseCommonFields.
        ret = retCode;
        parseBody(response);
    }

    public void onResponseString(int retCode, String response) {
        ret = retCode;
        msg = response;
    }

    protected abstract void parseBody(JSONObject json);

    protected void parseCommonFields(JSONObject json) {
        // A missing ret reads as -1, a failure; a missing flag reads as 0 and a missing msg as "".
        ret = json.optInt("ret", -1);
        flag = json.optInt("flag");
        this.msg = json.optString("msg");
    }
}
