/*
 * Phone login record that fixes its platform to Phone and, using tokens of type 7 and 8 as its
 * accessors do, decides whether the stored login can still be used.
 */
package com.tencent.ysdk.shell;

import android.text.TextUtils;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserToken;

public class PhoneUserLoginRet extends UserLoginRet {

    private String extraInfo;

    public PhoneUserLoginRet() {
        // Platform is fixed at Phone for every phone login record.
        platform = ePlatform.Phone.val();
    }

    public long getAccessTokenExpire() {
        return getTokenByType(7).expiration;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public long getRefreshTokenExpire() {
        return getTokenByType(8).expiration;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    /**
     * True when open id or either token value is empty. If now is before the refresh expiry the
     * record is valid; otherwise it is expired only if now is after the access expiry. With now
     * 1000 and refresh expiry 2000 the answer is false; with refresh 900 and access 950 it is
     * true; with access exactly 1000 it is false.
     */
    public boolean isLoginCertificateExpired() {
        UserToken accessToken = getTokenByType(7);
        UserToken refreshToken = getTokenByType(8);

        boolean isCacheInValid = TextUtils.isEmpty(open_id) || TextUtils.isEmpty(accessToken.value) || TextUtils.isEmpty(refreshToken.value);
        if (isCacheInValid) {
            YsdkLogger.info("YSDK_LOGIN", "isLoginCertificateExpire isCacheInValid true");
            return true;
        }

        // Seconds since the epoch, the unit the expirations are compared in.
        long curTime = System.currentTimeMillis() / 1000L;
        YsdkLogger.info("YSDK_LOGIN", "isLoginCertificateExpire curTime= " + curTime + " , expiration= " + refreshToken.expiration);

        if (curTime < refreshToken.expiration) {
            return false;
        }

        return curTime > accessToken.expiration;

    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("PhoneUserLoginRet : \n");
        builder.append(super.toString());
        builder.append("access_token : " + getAccessToken() + "\n");
        builder.append("access_token_expire : " + getAccessTokenExpire() + "\n");
        builder.append("refresh_token :" + getRefreshToken() + "\n");
        builder.append("regChannel" + getRegChannel() + "\n");
        return builder.toString();
    }
}
