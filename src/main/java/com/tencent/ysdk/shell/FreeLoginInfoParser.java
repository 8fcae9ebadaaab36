/*
 * Fills a default CgInfo from the launch JSON and keeps the raw text in infoString.
 */
package com.tencent.ysdk.shell;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the host's launch info JSON into a CgInfo; what can't be read stays at its default.
 */
public class FreeLoginInfoParser {

    public CgInfo parse(String json) {
        CgInfo info = CgInfo.createDefault();
        // Null input returns the defaults with infoString left unset.
        if (json == null) {
            return info;
        }
        info.infoString = json;
        try {
            // Text that is not a JSON object throws here, leaving every field except infoString at
            // its default.
            JSONObject obj = new JSONObject(json);
            // Missing keys fall back to defaults: platform to 0, login_mode to -1, and the string
            // fields to empty.
            info.platform = obj.optInt("platform");
            info.loginMode = obj.optInt("login_mode", -1);
            info.openId = obj.optString("open_id");
            info.accessToken = obj.optString("access_token");
            info.payToken = obj.optString("pay_token");
            info.refreshToken = obj.optString("refresh_token");
            info.launchInfo = obj.optString("launch_info");
            info.yybIdentity = YybIdentityInfo.parseFromCgInfo(obj);
        } catch (JSONException e) {
            YsdkLogger.error("YSDK_CG_LOGIN", "parse login info fail " + e.getMessage());
        }
        return info;
    }
}
