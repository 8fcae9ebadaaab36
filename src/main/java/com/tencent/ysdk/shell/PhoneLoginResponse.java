package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.user.UserLoginRet;

import org.json.JSONObject;

/**
 * The server's answer to PhoneVerifyLoginRequest: the open id and the phone access and refresh
 * tokens (types 7 and 8, expirations in epoch seconds). resultType tells which login asked.
 */
public class PhoneLoginResponse extends ServerResponse {

    final int resultType;

    private String openId;

    private String atk;

    private long atkExpire;

    private String rtk;

    private long rtkExpire;

    private String regChannel;

    public PhoneLoginResponse(int resultType) {
        this.resultType = resultType;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    protected void parseBody(JSONObject msg) {
        parseCommonFields(msg);
        openId = msg.optString("openid");
        atk = msg.optString("atk");
        // A missing atk_expire reads as 0, so loginWithLocalRecord takes the refresh-token path.
        atkExpire = msg.optLong("atk_expire");
        rtk = msg.optString("rtk");
        rtkExpire = msg.optLong("rtk_expire");
        regChannel = msg.optString("reg_channel");
    }

    public PhoneUserLoginRet toLoginRet() {
        PhoneUserLoginRet loginRet = new PhoneUserLoginRet();
        loginRet.ret = ret;
        // flag stays 0 on success; the server's flag and msg are copied only on failure.
        loginRet.flag = 0;
        if (ret != 0) {
            loginRet.flag = flag;
            loginRet.msg = msg;
        }
        // openId is null until parseBody runs; it is mapped to empty so open_id is never null.
        loginRet.open_id = openId == null ? "" : openId;
        loginRet.setToken(7, atk, atkExpire);
        loginRet.setToken(8, rtk, rtkExpire);
        // The generic getters (access and refresh types) read the same tokens.
        loginRet.setToken(UserLoginRet.TOKEN_ACCESS, atk, atkExpire);
        loginRet.setToken(UserLoginRet.TOKEN_REFRESH, rtk, rtkExpire);
        loginRet.setRegChannel(regChannel);
        return loginRet;
    }
}
