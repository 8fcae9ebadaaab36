/*
 * Every platform module reports to the one platformListener set in onInit, so onInit must run
 * before any login for results to come back here. Each result passes through onLoginResult, which
 * updates the record and the saved platform, then tells anti-addiction, the inner listeners,
 * LoginResultHandler and any pending UI callback, in that order, on the calling thread. It posts
 * the result to the game last, on the main thread. In a cloud environment, login, localLogin and
 * logout all go to the free-login module.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;
import android.content.Intent;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.login.IYsdkInnerLoginController;
import com.tencent.ysdk.framework.login.IYsdkLoginCallback;
import com.tencent.ysdk.framework.login.YsdkLoginConfig;
import com.tencent.ysdk.module.user.IYSDKLoginUi;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.module.user.YSDKLoginManager;
import com.tencent.ysdk.shell.framework.SdkContext;
import com.tencent.ysdk.shell.framework.YSDKInnerApi;

/**
 * The "user" module: routes each login to the platform's module, keeps the login record and the
 * last platform, and hands every result to the SDK's inner listeners, LoginResultHandler and then
 * the game's listener.
 */
public class UserLoginImpl extends BaseModule {
    /**
     * Stores the platform value of the last successful login for localLogin; logout resets it to
     * None's value.
     */
    private static final String KEY_LOGIN_PLATFORM = "ysdk_login_platform";
    private UserListener userListener;
    /**
     * A private copy of the last successful result. It is null after a failed result or a logout,
     * and callers only ever get copies of it.
     */
    private UserLoginRet loginRecord;
    /**
     * Set to the requested platform when a login starts and to the result's platform on success.
     * logout picks the module to log out by it.
     */
    private ePlatform loginPlatform = ePlatform.None;
    /**
     * Platform of the last wake-up that handleIntent saw; None until one arrives.
     */
    private ePlatform startPlatform = ePlatform.None;
    private boolean resumedOnce;
    /**
     * Callback of a pending loginWithConfig. Both delivery paths clear it before calling it, so it
     * hears at most one result.
     */
    private IYsdkLoginCallback loginUiCallback;

    /**
     * Wake-up and relation results reach the game only if it set a listener; login results always
     * go through onLoginResult.
     */
    private final UserListener platformListener = new UserListener() {
        @Override
        public void OnLoginNotify(UserLoginRet ret) {
            onLoginResult(ret);
        }

        @Override
        public void OnWakeupNotify(WakeupRet ret) {
            if (userListener != null) {
                userListener.OnWakeupNotify(ret);
            }
        }

        @Override
        public void OnRelationNotify(UserRelationRet ret) {
            if (userListener != null) {
                userListener.OnRelationNotify(ret);
            }
        }
    };

    private final IYsdkInnerLoginController loginController = new IYsdkInnerLoginController() {
        @Override
        public void attachLoginUi(IYSDKLoginUi ui) {
            // The UI gets this controller, so its clicks come back to login and its close comes
            // back to onLoginUiClose.
            ui.attachController(this);
        }

        @Override
        public void login(ePlatform platform) {
            UserLoginImpl.this.login(platform);
        }

        @Override
        public void onLoginUiClose() {
            // Closing with no callback pending does nothing. The cancel result goes only to that
            // callback, not to the game's listener or LoginResultHandler.
            IYsdkLoginCallback callback = loginUiCallback;
            loginUiCallback = null;
            if (callback != null) {
                // Uses the same cancel flag that onLoginResult treats as the phone dialog being
                // closed.
                UserLoginRet ret = failure(ePlatform.None, PhoneLoginModule.FLAG_USER_CANCEL, "user cancelled the login");
                callback.onLoginResult(ret);
            }
        }
    };

    public UserLoginImpl() {
        moduleName = "user";
    }

    @Override
    public void onInit() {
        super.onInit();
        // All four modules share platformListener, so every result funnels into onLoginResult.
        QqLoginStore.getInstance().setUserListener(platformListener);
        WxLoginProxy.getInstance().setUserListener(platformListener);
        PhoneLoginManager.getInstance().setUserListener(platformListener);
        FreeLoginUserManager.getInstance().setUserListener(platformListener);
        // Installs the SDK's own dialog as the login UI that loginWithConfig later shows.
        YSDKLoginManager.getInstance().configLoginUi(new YsdkLoginDialog());
    }

    public void setUserListener(UserListener listener) {
        userListener = listener;
    }

    public void login(ePlatform platform) {
        // Set before dispatch, so getLoginPlatform and logout see the requested platform even
        // before a result arrives.
        loginPlatform = platform;
        if (FreeLoginUserManager.getInstance().isCloudEnv()) {
            FreeLoginUserManager.getInstance().login(platform);
            return;
        }
        switch (platform) {
            case QQ:
                QqLoginStore.getInstance().login();
                break;
            case WX:
                WxLoginProxy.getInstance().login();
                break;
            case Phone:
                PhoneLoginManager.getInstance().login();
                break;
            default:
                // Any other platform, such as None, fails at once with flag 8004 through
                // onLoginResult, so every listener hears it like a real result.
                onLoginResult(failure(platform, 8004, "no support this platform:" + platform.pfStr()));
        }
    }

    /**
     * Logs in again with the record of the last platform used; with none, the listener hears 3100.
     */
    public void localLogin() {
        if (FreeLoginUserManager.getInstance().isCloudEnv()) {
            FreeLoginUserManager.getInstance().loginWithLocalRecord(false);
            return;
        }
        // The saved value is the int that onLoginResult and logout store; None's value is the
        // default when nothing was saved.
        Object saved = ObjectStorage.getObject(KEY_LOGIN_PLATFORM, ePlatform.None.val());
        ePlatform platform = ePlatform.getEnum((Integer) saved);
        loginPlatform = platform;
        switch (platform) {
            case QQ:
                QqLoginStore.getInstance().loginWithLocalRecord(false);
                break;
            case WX:
                WxLoginProxy.getInstance().loginWithLocalRecord(false);
                break;
            case Phone:
                PhoneLoginManager.getInstance().loginWithLocalRecord(false);
                break;
            default:
                // None or an unknown saved value means there is no usable record, which is
                // reported with platform None.
                onLoginResult(failure(ePlatform.None, PlatformLoginRequest.FLAG_NO_RECORD, "no login record"));
        }
    }

    public void autoLogin() {
        localLogin();
    }

    private static UserLoginRet failure(ePlatform platform, int flag, String msg) {
        UserLoginRet ret = new UserLoginRet();
        ret.ret = 1;
        ret.flag = flag;
        ret.msg = msg;
        ret.platform = platform.val();
        return ret;
    }

    private void onLoginResult(UserLoginRet ret) {
        // On success the result is copied, so later changes that listeners make to ret leave the
        // record alone. The platform is persisted for localLogin.
        if (ret.ret == 0) {
            loginRecord = new UserLoginRet();
            loginRecord.copy(ret);
            loginPlatform = ePlatform.getEnum(ret.platform);
            ObjectStorage.putObject(KEY_LOGIN_PLATFORM, ret.platform);
        } else {
            // A failed attempt also drops any earlier login.
            loginRecord = null;
        }
        AntiAddictionManager.getInstance().setLoggedIn(ret.ret == 0);
        // Inner listeners run synchronously on this thread before the game hears anything; each
        // one must be an InnerUserListener.
        for (Object listener : UserApi.getInnerListeners()) {
            ((InnerUserListener) listener).OnLoginNotify(ret);
        }
        LoginResultHandler.getInstance().handleLoginResult(ret);
        // A failed try in the phone dialog leaves it open: the login UI waits for the login, or
        // for the close (1001).
        boolean phoneDialogOpen = ret.ret != 0 && ret.platform == ePlatform.Phone.val()
                && ret.flag != PhoneLoginModule.FLAG_USER_CANCEL;
        // E.g. a wrong phone code fails with platform Phone and a non-cancel flag, so the callback
        // stays pending. A QQ failure or a phone cancel delivers it.
        IYsdkLoginCallback callback = phoneDialogOpen ? null : loginUiCallback;
        if (callback != null) {
            loginUiCallback = null;
            callback.onLoginResult(ret);
        }
        // Posted to the main thread, so the game hears only after every step above.
        notifyLoginAsync(ret);
    }

    /**
     * Hands the result to the game's listener on the main thread.
     */
    public void notifyLoginAsync(final UserLoginRet ret) {
        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the task runs, so one set after the result still
                // receives it.
                if (userListener != null) {
                    userListener.OnLoginNotify(ret);
                }
            }
        });
    }

    public UserLoginRet getLoginRecord() {
        // Always a fresh object. With no login it carries the no-record flag and platform None,
        // and its other fields keep their defaults.
        UserLoginRet ret = new UserLoginRet();
        if (loginRecord == null) {
            ret.flag = PlatformLoginRequest.FLAG_NO_RECORD;
            ret.platform = ePlatform.None.val();
        } else {
            ret.copy(loginRecord);
        }
        return ret;
    }

    public String getRegisterChannelId() {
        // Returns "" when nobody is logged in.
        return loginRecord == null ? "" : loginRecord.getRegChannel();
    }

    public ePlatform getLoginPlatform() {
        return loginPlatform;
    }

    public ePlatform getStartPlatform() {
        return startPlatform;
    }

    public void logout() {
        // In the cloud the free-login module holds the login, as it does for login().
        switch (FreeLoginUserManager.getInstance().isCloudEnv() ? ePlatform.None : loginPlatform) {
            case QQ:
                QqLoginStore.getInstance().logout();
                break;
            case WX:
                WxLoginProxy.getInstance().logout();
                break;
            case Phone:
                PhoneLoginManager.getInstance().logout();
                break;
            default:
                FreeLoginUserManager.getInstance().logout();
        }
        // Afterwards the next localLogin finds None and reports no record. This method itself
        // notifies no listener.
        loginRecord = null;
        loginPlatform = ePlatform.None;
        ObjectStorage.putObject(KEY_LOGIN_PLATFORM, ePlatform.None.val());
    }

    /**
     * A wake-up from the WX app reaches the game; when the app handed over a user, it is logged in
     * if nobody is. switchUser changes to another account; the one already logged in stays.
     */
    public void handleIntent(Intent intent) {
        WakeupRet wakeupRet = WxLoginProxy.getInstance().handleIntent(intent);
        // Intents that are not WX wake-ups change nothing here.
        if (wakeupRet == null) {
            return;
        }
        startPlatform = ePlatform.getEnum(wakeupRet.platform);
        // Goes to the game's listener only, not through onLoginResult.
        platformListener.OnWakeupNotify(wakeupRet);
        UserLoginRet launchRecord = WxLoginProxy.getInstance().getLaunchRecord();
        // Logs in with the handed-over user only when its record succeeded and nobody is logged
        // in; otherwise the game can use switchUser.
        if (launchRecord != null && launchRecord.ret == 0 && loginRecord == null) {
            WxLoginProxy.getInstance().loginWithLaunchRecord();
        }
    }

    /**
     * Switches to the user a platform app handed over, logging the old one out as the game's
     * logout does; false when there is none, or it is the one logged in.
     */
    public boolean switchUser(boolean isAutoWakeupIfLogin) {
        UserLoginRet launchRecord = WxLoginProxy.getInstance().getLaunchRecord();
        // E.g. logged in as A with B handed over: A is logged out and the result is true. If B is
        // already logged in, the result is false. With nobody logged in, a successful launch
        // record also gives true.
        if (launchRecord == null || launchRecord.ret != 0
                || loginRecord != null && loginRecord.open_id.equals(launchRecord.open_id)) {
            return false;
        }
        YSDKInnerApi.logout();
        // Without auto wake-up the old user is gone, and the game must start a login itself.
        if (isAutoWakeupIfLogin) {
            WxLoginProxy.getInstance().loginWithLaunchRecord();
        }
        return true;
    }

    public void queryUserInfo(ePlatform platform, UserRelationListener listener) {
        // With no listener passed in, the reply goes to the game's listener through
        // platformListener.
        UserRelationListener target = listener != null ? listener : new UserRelationListener() {
            @Override
            public void OnRelationNotify(UserRelationRet ret) {
                platformListener.OnRelationNotify(ret);
            }
        };
        if (platform == ePlatform.WX) {
            WxLoginProxy.getInstance().setUserRelationListener(target);
        } else {
            // Every platform except WX, None included, is queried through the QQ store.
            QqLoginStore.getInstance().queryUserInfo(target);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the QQ store receives activity results.
        QqLoginStore.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * With init(true), the first resume logs the user in again from the saved record.
     */
    public void onResume(Activity activity) {
        if (!resumedOnce && SdkContext.getInstance().isAutoLoginByYSDK()) {
            // Set before the login, so this happens once per instance; with auto-login off it
            // stays false.
            resumedOnce = true;
            localLogin();
        }
    }

    public void onPause(Activity activity) {
        YsdkLogger.debug("YSDK_LOGIN", "onPause");
    }

    /**
     * Shows the login dialog for the platforms the config allows; with none the SDK knows, the
     * callback hears a failure at once.
     */
    public void loginWithConfig(YsdkLoginConfig config, Activity activity, IYsdkLoginCallback callback) {
        // An empty platform list fails straight to the callback with flag 8004, leaving the
        // listeners and any pending callback untouched.
        if (config.getPlatforms().isEmpty()) {
            callback.onLoginResult(failure(ePlatform.None, 8004, "no login platform in the config"));
            return;
        }
        // Replaces any callback still pending from an earlier call.
        loginUiCallback = callback;
        YSDKLoginManager.getInstance().showLoginUi(config, activity, loginController);
    }
}
