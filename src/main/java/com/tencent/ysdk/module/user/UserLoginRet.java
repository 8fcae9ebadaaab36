/*
 * Holds a login result as public fields plus a list of typed tokens. Tokens are looked up by type,
 * and setToken updates the existing entry of a type or adds one. The defaults, ret 1 and flag -1,
 * describe a login that has not succeeded. The class is Serializable, so the record can be stored
 * or passed whole, and copy makes an independent duplicate.
 */
package com.tencent.ysdk.module.user;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The login record handed to the game: ret 0 is success, flag tells the reason of a failure.
 */
public class UserLoginRet implements Serializable {
    /**
     * Token type codes accepted by getTokenByType and setToken.
     */
    public static final int TOKEN_ACCESS = 1;
    public static final int TOKEN_PAY = 2;
    public static final int TOKEN_REFRESH = 3;

    public int ret = 1;
    public int flag = -1;
    public String msg = "";
    public int platform;
    public String open_id = "";
    public String user_id = "";
    public String pf = "";
    public String pf_key = "";
    public String nick_name = "";
    public ArrayList<UserToken> token = new ArrayList<>();
    private String regChannel = "";
    private int userType;
    private int loginType;

    /**
     * Returns the token of that type, or an empty one (not stored) when the record has none.
     */
    public UserToken getTokenByType(int type) {
        // Returns the first match, so if the list held two tokens of one type, the later one would
        // be hidden.
        for (UserToken userToken : token) {
            if (userToken.type == type) {
                return userToken;
            }
        }
        UserToken empty = new UserToken();
        empty.type = type;
        return empty;
    }

    public void setToken(int type, String value, long expiration) {
        // A token found in the list is updated in place. A fresh one from the fallback is not yet
        // listed, so it is added first and then filled.
        UserToken userToken = getTokenByType(type);
        if (!token.contains(userToken)) {
            token.add(userToken);
        }
        userToken.value = value;
        userToken.expiration = expiration;
    }

    public String getAccessToken() {
        // A missing access token yields the value of a new UserToken rather than an error.
        return getTokenByType(TOKEN_ACCESS).value;
    }

    public String getPayToken() {
        return getTokenByType(TOKEN_PAY).value;
    }

    public String getRefreshToken() {
        return getTokenByType(TOKEN_REFRESH).value;
    }

    public String getRegChannel() {
        return regChannel;
    }

    public void setRegChannel(String regChannel) {
        this.regChannel = regChannel;
    }

    public int getUserType() {
        return userType;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    /**
     * Copies every field, tokens included, so the source can change afterwards without effect here.
     */
    public void copy(UserLoginRet src) {
        if (src == null) {
            return;
        }
        ret = src.ret;
        flag = src.flag;
        msg = src.msg;
        platform = src.platform;
        open_id = src.open_id;
        user_id = src.user_id;
        pf = src.pf;
        pf_key = src.pf_key;
        nick_name = src.nick_name;
        regChannel = src.regChannel;
        userType = src.userType;
        loginType = src.loginType;
        // A new list of new UserToken objects, so later setToken calls on either record leave the
        // other unchanged.
        token = new ArrayList<>();
        for (UserToken t : src.token) {
            token.add(new UserToken(t.type, t.value, t.expiration));
        }
    }

    @Override
    public String toString() {
        // Prints only ret, flag, msg, platform, open_id and pf, one per line; the tokens are left
        // out.
        return "ret: " + ret + "\nflag: " + flag + "\nmsg: " + msg + "\nplatform: " + platform
                + "\nopen_id: " + open_id + "\npf: " + pf + "\n";
    }
}
