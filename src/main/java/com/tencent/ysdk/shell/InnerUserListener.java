package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.user.UserLoginRet;

/**
 * The SDK's own modules hear every login result through this, before the game does.
 */
public interface InnerUserListener {
    /**
     * ret 0 marks success, as PhoneLoginModule and PayManager read it.
     */
    void OnLoginNotify(UserLoginRet ret);
}
