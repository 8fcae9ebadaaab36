package com.tencent.ysdk.shell;

/**
 * An answer of the SDK server: ret 0 is success, flag and msg tell a failure; parseBody reads
 * the rest of the JSON.
 */
public abstract class BaseResponse2 {

    public int ret = -1;

    public int flag;

    public String msg = "";

    public void onResponseData(int retCode, BaseResponse3 response) {
        ret = retCode;
        parseBody(response);
    }

    public void onResponseString(int retCode, String response) {
        ret = retCode;
        msg = response;
    }

    protected abstract void parseBody(BaseResponse3 msg);

    protected void parseCommonFields(BaseResponse3 msg) {
        ret = msg.optInt("ret", -1);
        flag = msg.optInt("flag");
        this.msg = msg.optString("msg");
    }
}
