package com.tencent.ysdk.module.user;

import java.io.Serializable;

/**
 * One token of a login record. Types: 1 access, 2 pay, 3 refresh (QQ and WX), 6 request user type,
 * 7 and 8 phone access and refresh. Expiration is in epoch seconds.
 */
public class UserToken implements Serializable {
    public int type;
    public String value = "";
    /**
     * Epoch seconds, so compare it with System.currentTimeMillis() / 1000, not with milliseconds.
     */
    public long expiration;

    public UserToken() {
    }

    public UserToken(int type, String value, long expiration) {
        this.type = type;
        this.value = value;
        this.expiration = expiration;
    }
}
