package com.tencent.ysdk.framework.login;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.IYSDKLoginUi;

/**
 * What the login UI drives: a login with the chosen platform, or the close of the UI.
 */
public interface IYsdkInnerLoginController {
    void attachLoginUi(IYSDKLoginUi ui);

    /**
     * Called by the UI with the platform the user picked.
     */
    void login(ePlatform platform);

    void onLoginUiClose();
}
