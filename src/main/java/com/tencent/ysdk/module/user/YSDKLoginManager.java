/*
 * Process-wide singleton that holds the login UI and starts it on an activity. The UI must first
 * be set through configLoginUi; showLoginUi then hands it the config, attaches it to the
 * controller and posts startLogin to the activity's decor view, calling onLoginUiClose instead if
 * posting throws.
 */
package com.tencent.ysdk.module.user;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.tencent.ysdk.framework.login.IYsdkInnerLoginController;
import com.tencent.ysdk.framework.login.YsdkLoginConfig;
import com.tencent.ysdk.libware.file.Logger;

public class YSDKLoginManager {

    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built instance to other
     * threads.
     */
    private static volatile YSDKLoginManager instance;

    private YSDKLoginManager() {

    }

    public static YSDKLoginManager getInstance() {
        if (instance == null) {
            synchronized (YSDKLoginManager.class) {
                if (instance == null) {
                    instance = new YSDKLoginManager();
                }
            }
        }
        return instance;
    }

    private void loginInner(final Activity activity) {
        try {
            activity.getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    // The UI is looked up again when the task runs, so a UI swapped in after
                    // posting is the one started, and a null one means nothing starts.
                    IYSDKLoginUi ui = getInstance().getLoginUi();
                    if (ui == null) {
                        return;
                    }

                    ui.startLogin(activity);
                }
            });
        } catch (Exception e) {
            IYSDKLoginUi ui = getInstance().getLoginUi();
            if (ui != null) {
                ui.onLoginUiClose();
            }
        }
    }

    private IYSDKLoginUi loginUi;

    public void configLoginUi(IYSDKLoginUi ui) {
        synchronized (YSDKLoginManager.class) {
            this.loginUi = ui;
        }
    }

    @Nullable
    public IYSDKLoginUi getLoginUi() {
        return loginUi;
    }

    public void showLoginUi(YsdkLoginConfig config, Activity attachAct, IYsdkInnerLoginController controller) {
        IYSDKLoginUi ui = getLoginUi();
        if (ui == null) {
            Logger.e("YSDK_LOGIN", "需要在YSDK初始化完成后才能调用登录接口!");
            return;
        }

        ui.attachLoginUiConfig(config);
        controller.attachLoginUi(ui);
        loginInner(attachAct);
    }
}
