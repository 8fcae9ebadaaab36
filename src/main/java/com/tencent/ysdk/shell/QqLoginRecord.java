package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.user.UserLoginRet;

import java.io.Serializable;

/**
 * A QQ login record, kept in ObjectStorage for local login. Expirations are in epoch seconds.
 */
public class QqLoginRecord extends UserLoginRet implements Serializable {
    public String accessToken = "";
    /**
     * Epoch seconds, compared with the current time when logging in from a record.
     */
    public long accessTokenExpire;
    public String payToken = "";
    public long payTokenExpire;
    /**
     * Milliseconds, set when the backend issued the record.
     */
    public long create_timestamp;
}
