/*
 * Forwards user login results to the cloud-game side as game events, but only while
 * FreeLoginUserManager reports a cloud environment. Every non-null result there first produces a
 * callback-result event carrying the open id, and also stores the current cloud info string. QQ,
 * WX and Phone results with login type 0 then also produce a full LoginResultEvent. The handler is
 * a lazily created singleton with no per-call state.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;

public class LoginResultHandler {
    /**
     * volatile lets double-checked locking publish a fully constructed instance to other threads.
     */
    private volatile static LoginResultHandler instance;

    private LoginResultHandler() {
    }

    public static LoginResultHandler getInstance() {
        if (instance == null) {
            synchronized (LoginResultHandler.class) {
                // The second check stops two threads that both passed the first check from each
                // creating an instance.
                if (instance == null) {
                    instance = new LoginResultHandler();
                }
            }
        }
        return instance;
    }

    public void handleLoginResult(UserLoginRet loginRet) {
        YsdkLogger.debug("YSDK_CG_LOGIN","handleLoginResult");
        if (loginRet == null) {
            YsdkLogger.error("YSDK_CG_LOGIN","loginRet is null");
            return;
        }
        if (!FreeLoginUserManager.getInstance().isCloudEnv()) {
            YsdkLogger.debug("YSDK_CG_LOGIN","is not cloudEnv");
            return;
        }

        // Runs before the platform filter, so results from every platform are reported.
        reportLoginCallbackResult(loginRet);
        YsdkLogger.debug("YSDK_CG_LOGIN","platform= " + loginRet.platform);
        if (loginRet.platform == ePlatform.QQ.val()
                || loginRet.platform == ePlatform.WX.val()
                || loginRet.platform == ePlatform.Phone.val()) {
            handleLoginResultInner(loginRet);
        }
    }

    private void handleLoginResultInner(UserLoginRet loginRet) {
        // Only login type 0 goes on to produce a LoginResultEvent.
        if (loginRet.getLoginType() != 0) {
            YsdkLogger.debug("YSDK_CG_LOGIN","handleLoginResultInner loginType= " + loginRet.getLoginType());
            return;
        }
        LoginResultEvent.Builder builder = new LoginResultEvent.Builder();
        builder
                .setLoginSucceeded(loginRet.ret == 0)
                .setOpenId(loginRet.open_id)
                .setLoginChannel(platformName(loginRet.platform))
                .setErrCode(loginRet.flag)
                .setErrMsg(loginRet.msg);
        CgGameEventMessage loginEvent = builder.build();
        FreeLoginUserManager.getInstance().sendGameEvent(loginEvent.toMessage());
    }

    public void reportLoginCallbackResult(UserLoginRet loginRet) {
        // Any exception here, including from storage, is logged and swallowed, so
        // handleLoginResult still goes on to the platform check.
        try {
            YSDKLoginCallbackResultRemoteEvent.Builder builder = new YSDKLoginCallbackResultRemoteEvent.Builder();
            builder.setGameOpenId(loginRet.open_id);
            CgGameEventMessage loginEvent = builder.build();
            FreeLoginUserManager.getInstance().sendGameEvent(loginEvent.toMessage());
            // Stored through ObjectStorage, so a later getObject with this key returns the string
            // after Java deserialisation.
            ObjectStorage.putObject("UserModuleLoginCallback", FreeLoginUserManager.getInstance().getCgInfo().getInfoString());
        } catch(Exception e) {
            YsdkLogger.error("YSDK_CG_LOGIN","reportLoginCallbackResult fail " + e.getMessage());
        }
    }

    private String platformName(int platformVal) {
        if (platformVal == ePlatform.QQ.val()) {
            return "qq";
        } else if (platformVal == ePlatform.WX.val()) {
            return "wx";
        } else if (platformVal == ePlatform.Phone.val()) {
            return "phone";
        } else {
            // Other platform values map to the literal "known"; handleLoginResult's filter keeps
            // them from reaching this method.
            return "known";
        }
    }

}
