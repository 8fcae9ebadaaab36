package com.tencent.ysdk.shell;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A server answer parsed as a JSON object.
 */
public class BaseResponse3 extends JSONObject {

    public BaseResponse3(String json) throws JSONException {
        super(json);
    }
}
