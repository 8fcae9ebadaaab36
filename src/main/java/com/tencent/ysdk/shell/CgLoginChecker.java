package com.tencent.ysdk.shell;

import com.tencent.gamematrixsdk.CgSdk;

/**
 * Asks the host whether the player's client can do a login of this mode ("qq", "wechat", "phone").
 */
public class CgLoginChecker {

    public boolean supports(String loginMode) {
        // Takes the mode's lowercase name, for example "wechat", not the numeric login mode.
        return CgSdk.getInstance().isSupportLogin(loginMode);
    }
}
