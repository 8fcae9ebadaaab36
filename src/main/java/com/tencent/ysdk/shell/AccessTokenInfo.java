package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.user.UserLoginRet;

/**
 * A WX login record as the wx_user_info table keeps it. Expirations are in epoch seconds; a cloud
 * record gives expiresIn (seconds from create_timestamp, in ms) instead.
 */
public class AccessTokenInfo extends UserLoginRet {
    public String accessToken = "";
    public long accessTokenExpire;
    public String refreshToken = "";
    public long refreshTokenExpire;
    /**
     * Used only by cloud records, in place of the two expire fields, and counted from
     * create_timestamp.
     */
    public long expiresIn;
    public long create_timestamp;
    public long update_timestamp;
}
