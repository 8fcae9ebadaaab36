package com.tencent.ysdk.framework.login;

import com.tencent.ysdk.module.user.UserLoginRet;

/**
 * Hears the result of a login started with the SDK's login UI, a cancel included.
 */
public interface IYsdkLoginCallback {
    /**
     * Check ret.ret to tell success from failure or cancel.
     */
    void onLoginResult(UserLoginRet ret);
}
