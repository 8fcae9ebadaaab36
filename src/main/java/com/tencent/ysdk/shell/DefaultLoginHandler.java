package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;

/**
 * Logs in with the host's tokens as they are; a subclass may require the platform they belong to.
 */
public class DefaultLoginHandler implements LoginHandler {
    private final ePlatform platform;

    /**
     * With no platform, tokens of any platform are accepted.
     */
    public DefaultLoginHandler() {
        this(null);
    }

    protected DefaultLoginHandler(ePlatform platform) {
        this.platform = platform;
    }

    @Override
    public void login(CgInfo cgInfo, LoginCallback loginCallback) {
        // Validity is checked first, so the platform is only read from info that passed isValid.
        if (!CgInfo.isValid(cgInfo)) {
            loginCallback.onLoginFail(103104, "free login params invalid");
        } else if (platform != null && cgInfo.getPlatform() != platform) {
            loginCallback.onLoginFail(8004, "no support this platform:" + cgInfo.getPlatform().pfStr());
        } else {
            loginCallback.onLoginSuccess(new CgLoginResult(cgInfo));
        }
    }
}
