package com.tencent.ysdk.shell;

import android.text.TextUtils;

import com.tencent.ysdk.framework.common.ePlatform;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login the cloud-game host hands the game: platform, login mode (a LoginHandlerRegistry key),
 * the platform user's open id and tokens, the launch info and the yyb_extra identity.
 */
public class CgInfo {
    int platform;
    /**
     * -1 means no login mode, and both isFreeLogin and isPlatformFreeLogin reject it.
     */
    int loginMode = -1;
    String openId = "";
    String accessToken = "";
    String payToken = "";
    String refreshToken = "";
    String launchInfo = "";
    String infoString = "";
    /**
     * EMPTY rather than null, so toJsonString and toString need no null check.
     */
    YybIdentityInfo yybIdentity = YybIdentityInfo.EMPTY;

    /**
     * Every field is at its default, so isValid is false for this object.
     */
    public static CgInfo createDefault() {
        return new CgInfo();
    }

    /**
     * Valid when it names a user and carries the token that logs the user in.
     */
    public static boolean isValid(CgInfo info) {
        // Only the open id and access token decide; the platform, login mode and launch info are
        // not checked.
        return info != null && !TextUtils.isEmpty(info.openId) && !TextUtils.isEmpty(info.accessToken);
    }

    public ePlatform getPlatform() {
        return ePlatform.getEnum(platform);
    }

    public int getLoginMode() {
        return loginMode;
    }

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getPayToken() {
        return payToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getLaunchInfo() {
        return launchInfo;
    }

    /**
     * The launch info string as the host sent it.
     */
    public String getInfoString() {
        return infoString;
    }

    public String toJsonString() {
        try {
            // Tokens are left out of this JSON.
            return new JSONObject().put("platform", platform).put("login_mode", loginMode).put("open_id", openId)
                    .put("launch_info", launchInfo).put("yyb_open_id", yybIdentity.getOpenId()).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    @Override
    public String toString() {
        // Tokens are left out of this text as well.
        return "CgInfo{platform=" + platform + ", loginMode=" + loginMode + ", openId='" + openId
                + "', launchInfo='" + launchInfo + "', " + yybIdentity + '}';
    }
}
