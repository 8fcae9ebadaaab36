package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.antiaddiction.listener.QueryCertificationCallback;
import com.tencent.ysdk.module.antiaddiction.model.CertificationRect;

/**
 * The real-name window's two ways out, called by its page through the JS bridge: register the
 * user by real name with the backend, or go on as a visitor. Either closes the window.
 */
public class RealNameManager {
    private static final RealNameManager instance = new RealNameManager();

    public static RealNameManager getInstance() {
        return instance;
    }

    /**
     * The window closes only when the backend's answer arrives through the callback.
     */
    public void registerRealName() {
        AntiAddictionManager.getInstance().request("/antiaddiction/register", "", new QueryCertificationCallback() {
            @Override
            public void onQueryCertification(CertificationRect rect) {
                // A certified user closes the window with false and an uncertified one with true,
                // the same value visitorLogin passes.
                AntiAddictionManager.getInstance().closeRegisterWindow(!rect.certified);
            }
        });
    }

    public void visitorLogin() {
        AntiAddictionManager.getInstance().closeRegisterWindow(true);
    }
}
