/*
 * Holds four identity strings read from JSON, each defaulting to "". parse reads them straight
 * from the given object. parseFromCgInfo first takes the string under "yyb_extra" and parses it as
 * nested JSON. Null input, and for parseFromCgInfo an empty extra string, return the shared EMPTY
 * instance instead of a new object.
 */
package com.tencent.ysdk.shell;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class YybIdentityInfo {
    /**
     * Returned by both parsers for missing input. This class has no setters, so its fields stay
     * "".
     */
    public static final YybIdentityInfo EMPTY = new YybIdentityInfo();
    private String guid = "";
    private String openId = "";
    private String yybInfoJson = "";
    private String yybSourceGuid = "";

    public String getYybInfoJson() {
        return this.yybInfoJson;
    }

    public String getOpenId() {
        return this.openId;
    }

    public String getYybSourceGuid() {
        return this.yybSourceGuid;
    }

    /**
     * "yyb_extra" holds JSON text, not an object. Example: {"yyb_extra":"{\"openId\":\"o1\"}"}
     * gives openId "o1" and "" for the other three fields.
     */
    public static YybIdentityInfo parseFromCgInfo(JSONObject cgInfoJson) {
        if (cgInfoJson == null) {
            return EMPTY;
        }
        YsdkLogger.info("YSDK_CG_LOGIN", "parseFromCGInfo");
        String yybExtra = cgInfoJson.optString("yyb_extra");
        if (TextUtils.isEmpty(yybExtra)) {
            YsdkLogger.info("YSDK_CG_LOGIN", "parseFromCGInfo yybExtraStr == null");
            return EMPTY;
        }
        YybIdentityInfo yybIdentityInfo = new YybIdentityInfo();
        // Only the JSONObject constructor can throw here. Malformed extra text therefore returns a
        // new instance with all four fields "", not EMPTY.
        try {
            JSONObject yybExtraJson = new JSONObject(yybExtra);
            yybIdentityInfo.guid = yybExtraJson.optString("yybGuid", "");
            yybIdentityInfo.yybSourceGuid = yybExtraJson.optString("yybSourceGuid", "");
            yybIdentityInfo.openId = yybExtraJson.optString("openId", "");
            yybIdentityInfo.yybInfoJson = yybExtraJson.optString("yybInfoJson", "");
        } catch (JSONException e) {
            YsdkLogger.error("YSDK_CG_LOGIN", "parseFromCGInfo fail " + e.getMessage());
        }
        return yybIdentityInfo;
    }

    /**
     * Reads the same four keys directly from json; optString falls back to "" for any missing key.
     */
    public static YybIdentityInfo parse(JSONObject json) {
        if (json == null) {
            return EMPTY;
        }
        YsdkLogger.info("YSDK_CG_LOGIN", "parse= " + json.toString());
        YybIdentityInfo yybIdentityInfo = new YybIdentityInfo();
        yybIdentityInfo.guid = json.optString("yybGuid", "");
        yybIdentityInfo.yybSourceGuid = json.optString("yybSourceGuid", "");
        yybIdentityInfo.openId = json.optString("openId", "");
        yybIdentityInfo.yybInfoJson = json.optString("yybInfoJson", "");
        return yybIdentityInfo;
    }

    /**
     * Prints openId under the label yybOpenId and includes guid, which has no getter in this
     * class.
     */
    @Override
    public String toString() {
        return "YybIdentityInfo{guid='" + this.guid + '\'' + ", yybSourceGuid='" + this.yybSourceGuid + '\'' + ", yybOpenId='" + this.openId + '\'' + ", yybInfoJson='" + this.yybInfoJson + '\'' + '}';
    }
}
