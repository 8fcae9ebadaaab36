/*
 * Turns a free-login CgLoginResult into a successful record. ret and flag are set to 0, and the
 * platform value and open id are copied in. The access, pay and refresh tokens are each stored
 * with expiry 0. The result must carry a CgInfo.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.user.UserLoginRet;

/**
 * The free-login module's login record.
 */
public class LoginResult extends UserLoginRet {

    public static LoginResult fromCgLoginResult(CgLoginResult result) {
        CgInfo info = result.getCgInfo();
        LoginResult ret = new LoginResult();
        ret.ret = 0;
        ret.flag = 0;
        ret.msg = "free login succ";
        ret.platform = info.getPlatform().val();
        ret.open_id = info.getOpenId();
        ret.setToken(TOKEN_ACCESS, info.getAccessToken(), 0);
        ret.setToken(TOKEN_PAY, info.getPayToken(), 0);
        ret.setToken(TOKEN_REFRESH, info.getRefreshToken(), 0);
        return ret;
    }
}
