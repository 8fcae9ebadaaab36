package com.tencent.ysdk.module.user;

import android.app.Activity;

import com.tencent.ysdk.framework.login.IYsdkInnerLoginController;
import com.tencent.ysdk.framework.login.YsdkLoginConfig;

/**
 * A login UI the program hands to YSDKLoginManager.configLoginUi: it gets the config and the
 * controller, is started on an activity and reports the user's choice to the controller.
 */
public interface IYSDKLoginUi {
    /**
     * Gets the platforms to show; getPlatforms leaves out the ones the UI can't offer.
     */
    void attachLoginUiConfig(YsdkLoginConfig config);

    void attachController(IYsdkInnerLoginController controller);

    void startLogin(Activity activity);

    void onLoginUiClose();
}
