/*
 * Static entry points that forward app calls to the SDK's singleton managers: user and login
 * (UserApi), payment (PayManager), anti-addiction, sharing, icons, reporting, and the app-level
 * state in SdkContext. Most methods log their name, many first pass that name to
 * NativeLibLoader.checkApiCall, and then delegate. Module getters and several setters wrap the
 * delegation in try/catch and return null, false or an empty string on failure, so callers must
 * handle those fallback values. Lifecycle callbacks and onActivityResult are fanned out to
 * SdkContext and, for results, also to the user and share modules; init(boolean) sets the
 * auto-login mode and schedules a delayed self-update check.
 */
package com.tencent.ysdk.shell.framework;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.dynamic.manager.IPluginDownloadApi;
import com.tencent.ysdk.framework.dynamic.manager.LoadedPluginInfo;
import com.tencent.ysdk.framework.login.IYsdkLoginCallback;
import com.tencent.ysdk.framework.login.YsdkLoginConfig;
import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.listener.QueryCertificationCallback;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.antiaddiction.model.CertificationRect;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.cloud.ICloudSettingApi;
import com.tencent.ysdk.module.icon.IIconApi;
import com.tencent.ysdk.module.immersiveicon.IImmersiveIconApi;
import com.tencent.ysdk.module.launchgift.ILaunchGiftApi;
import com.tencent.ysdk.module.msgbox.IMsgBoxApi;
import com.tencent.ysdk.module.pay.PayBuyGoodsPara;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.share.IShareApi;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;
import com.tencent.ysdk.module.stat.IDelayReportApi;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.impl.freelogin.IFreeLoginUserApi;
import com.tencent.ysdk.shell.ActionType;
import com.tencent.ysdk.shell.AntiAddictionManager;
import com.tencent.ysdk.shell.BuglyManager;
import com.tencent.ysdk.shell.CloudSettingManager;
import com.tencent.ysdk.shell.DebugBallManager;
import com.tencent.ysdk.shell.DelayReportManager;
import com.tencent.ysdk.shell.DeviceInfoUtil;
import com.tencent.ysdk.shell.ErrorReporter;
import com.tencent.ysdk.shell.ExternalStorageChecker;
import com.tencent.ysdk.shell.FreeLoginUserManager;
import com.tencent.ysdk.shell.GameAssistantManager;
import com.tencent.ysdk.shell.IconApiManager;
import com.tencent.ysdk.shell.IconManager;
import com.tencent.ysdk.shell.LaunchGiftManager;
import com.tencent.ysdk.shell.MsgBoxManager;
import com.tencent.ysdk.shell.NativeLibLoader;
import com.tencent.ysdk.shell.PayManager;
import com.tencent.ysdk.shell.PipeEventDispatcher;
import com.tencent.ysdk.shell.PluginDownloadManager;
import com.tencent.ysdk.shell.QRPresenter;
import com.tencent.ysdk.shell.ShareModuleProxy;
import com.tencent.ysdk.shell.StatEventManager;
import com.tencent.ysdk.shell.TaskExecutor;
import com.tencent.ysdk.shell.UserApi;
import com.tencent.ysdk.shell.framework.selfupdate.SelfUpdateCallback;

import java.util.HashMap;
import java.util.Map;

public final class YSDKInnerApi {
    /**
     * Runs UserApi.localLogin; per the warning logged in init(boolean), apps that turned SDK
     * auto-login off must call this themselves.
     */
    public static void autoLogin() {
        Log.d("YSDK", "autoLogin");
        NativeLibLoader.checkApiCall("autoLogin");
        UserApi.getInstance().localLogin();
    }

    /**
     * Three buyGoods overloads, each gated by checkApiCall("buyGoods") and forwarded unchanged to
     * the matching PayManager overload; this one takes a prepared PayBuyGoodsPara.
     */
    public static void buyGoods(PayBuyGoodsPara buyGoodsPara, PayListener listener) {
        Logger.d("YSDK", "buyGoods");
        NativeLibLoader.checkApiCall("buyGoods");
        PayManager.getInstance().buyGoods(buyGoodsPara, listener);
    }

    /**
     * Field-by-field variant keyed by offerId and a PayItem; businessData and metaData are passed
     * through untouched.
     */
    public static void buyGoods(String offerId, PayItem payItem, String openId, byte[] businessData, boolean isCanChange, String zoneId, String metaData, PayListener payListener) {
        Logger.d("YSDK", "buyGoods");
        NativeLibLoader.checkApiCall("buyGoods");
        PayManager.getInstance().buyGoods(offerId, payItem, openId, businessData, isCanChange, zoneId, metaData, payListener);
    }

    /**
     * openId/openKey variant; its parameter list matches recharge and it differs only in the
     * PayManager method it reaches.
     */
    public static void buyGoods(String openId, String openKey, boolean isCanChange, byte[] metaData, String zoneId, PayListener payListener) {
        Logger.d("YSDK", "buyGoods");
        NativeLibLoader.checkApiCall("buyGoods");
        PayManager.getInstance().buyGoods(openId, openKey, isCanChange, metaData, zoneId, payListener);
    }

    /**
     * Starts self-update through the static UserApi.startSelfUpdate with a callback that may be
     * null, as in the delayed check scheduled by init(boolean); no checkApiCall or logging happens
     * here.
     */
    public static void checkUpdate(Activity activity, SelfUpdateCallback selfUpdateCallback) {
        UserApi.getInstance();
        UserApi.startSelfUpdate(activity, selfUpdateCallback);
    }

    /**
     * Channel id held by SdkContext; getRegisterChannelId below reads a separate value from
     * UserApi.
     */
    public static String getChannelId() {
        Logger.d("YSDK", "getChannelId");
        return SdkContext.getInstance().getChannelId();
    }

    /**
     * Module getters share one pattern: return the manager singleton, or print the stack trace and
     * return null if getInstance throws, so callers must null-check the result.
     */
    public static ICloudSettingApi getCloudSettingApiInstance() {
        Logger.d("YSDK", "getCloudSettingApiInstance");
        try {
            return CloudSettingManager.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same null-on-failure pattern for the delayed-report manager.
     */
    public static IDelayReportApi getDelayReportApiInstance() {
        Logger.d("YSDK", "getCloudSettingApiInstance");
        try {
            return DelayReportManager.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getDeviceModel() {
        return DeviceInfoUtil.getDeviceModel();
    }

    /**
     * Also used by isCloudEnv, which depends on a null result here turning into an exception that
     * it catches.
     */
    public static IFreeLoginUserApi getFreeLoginUserApiInstance() {
        Logger.d("YSDK", "getFreeLoginUserApiInstance");
        try {
            return FreeLoginUserManager.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static IIconApi getIconApiInstance() {
        Logger.d("YSDK", "getIconApiInstance");
        try {
            return IconApiManager.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static IImmersiveIconApi getImmersiveIconApiInstance() {
        Logger.d("YSDK", "getImmersiveIconApiInstance");
        try {
            return IconManager.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static ILaunchGiftApi getLaunchGiftApiInstance() {
        Logger.d("YSDK", "getLaunchGiftApiInstance");
        try {
            return LaunchGiftManager.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fills the caller's UserLoginRet and returns the int result of fillLoginRecord; the
     * no-argument overload below returns a record object instead.
     */
    public static int getLoginRecord(UserLoginRet ret) {
        Logger.d("YSDK", "getLoginRecord");
        NativeLibLoader.checkApiCall("getLoginRecord");
        return UserApi.getInstance().fillLoginRecord(ret);
    }

    public static UserLoginRet getLoginRecord() {
        Logger.d("YSDK", "getLoginRecord");
        NativeLibLoader.checkApiCall("getLoginRecord");
        return UserApi.getInstance().getLoginRecord();
    }

    @Deprecated
    public static int getLoginRecordWithAutoLogin(UserLoginRet ret) {
        Logger.d("YSDK_LOGIN", "getLoginRecordWithAutoLogin");
        ret.ret = 7001;
        ret.msg = "此方法已废弃;云游戏的自动登录能力已经整合到YSDKApi.autoLogin()中";
        return ret.ret;
    }

    public static IMsgBoxApi getMsgBoxApiInstance() {
        Logger.d("YSDK", "getCloudSettingApiInstance");
        try {
            return MsgBoxManager.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Exceptions from DeviceInfoUtil become an empty string, so a failed lookup cannot be told
     * apart from an empty identifier.
     */
    public static String getOAID() {
        Logger.d("YSDK", "getOAID");
        NativeLibLoader.checkApiCall("getOAID");
        try {
            return DeviceInfoUtil.getOAID();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getPayProductId(boolean isCanChange, PayItem payItem, String openId, String zoneId) {
        Logger.d("YSDK", "getPayProductId");
        NativeLibLoader.checkApiCall("getPayProductId");
        return PayManager.getInstance().getPayProductId(isCanChange, payItem, openId, zoneId);
    }

    /**
     * Reads pf from the current login record; getPfKey below reads pf_key from the same record.
     */
    public static String getPf() {
        Logger.d("YSDK", "getPf");
        NativeLibLoader.checkApiCall("getPf");
        return UserApi.getInstance().getLoginRecord().pf;
    }

    public static String getPfKey() {
        Logger.d("YSDK", "getPfKey");
        NativeLibLoader.checkApiCall("getPfKey");
        return UserApi.getInstance().getLoginRecord().pf_key;
    }

    public static String getPlatformAppVersion(ePlatform platform) {
        Logger.d("YSDK", "getPlatformAppVersion");
        return SdkContext.getInstance().getPlatformAppVersion(platform);
    }

    public static IPluginDownloadApi getPluginDownloadApi() {
        Logger.d("YSDK", "IPluginDownloadApi");
        try {
            return PluginDownloadManager.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same rule as getOAID: any failure returns an empty string.
     */
    public static String getQImei() {
        Logger.d("YSDK", "getQImei");
        NativeLibLoader.checkApiCall("getQImei");
        try {
            return DeviceInfoUtil.getQImei();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getQImei36() {
        Logger.d("YSDK", "getQImei36");
        NativeLibLoader.checkApiCall("getQImei36");
        try {
            return DeviceInfoUtil.getQImei36();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Built by QRPresenter.create for the given activity; null if creation throws.
     */
    public static QRPresenter getQRPresenter(Activity activity) {
        Logger.d("YSDK", "getQRPresenter");
        try {
            return QRPresenter.create(activity);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getRegisterChannelId() {
        Logger.d("YSDK", "getRegisterChannelId");
        return UserApi.getInstance().getRegisterChannelId();
    }

    public static IShareApi getShareApiInstance() {
        Logger.d("YSDK", "getShareApiInstance");
        try {
            return ShareModuleProxy.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getVersion() {
        Logger.d("YSDK", "getVersion");
        return SdkContext.getInstance().getVersion();
    }

    public static void handleIntent(Intent intent) {
        Logger.d("YSDK", "handleIntent");
        SdkContext.getInstance().handleIntent(intent);
    }

    /**
     * The no-argument form means init(false): SDK auto-login is switched off and the warning in
     * init(boolean) is logged.
     */
    public static void init() {
        Logger.d("YSDK", "init");
        init(false);
    }

    /**
     * Separate setup path that hands the Application and loaded plugin info to SdkContext; it
     * neither changes the auto-login mode nor schedules the update check.
     */
    public static void init(Application application, LoadedPluginInfo pluginInfo) {
        Log.d("YSDK", "init: ");
        SdkContext.getInstance().init(application, pluginInfo);
    }

    public static void init(boolean autoLoginByYSDK) {
        Logger.d("YSDK", "init autoLoginByYSDK " + autoLoginByYSDK);
        // The logged warning says that with auto-login off the app must call autoLogin itself,
        // otherwise an expired login state can make payments fail.
        if (!autoLoginByYSDK) {
            Logger.e("YSDK", "调用了YSDKApi.init(false)将关闭ysdk的自动登录能力，开发者需要手动调用YSDKApi.autoLogin()进行自动登录，避免因为登录态过期导致支付失败等问题");
        }

        SdkContext.getInstance().setAutoLoginByYSDK(autoLoginByYSDK);
        // Delayed self-update check on the current activity
        TaskExecutor.getInstance().postDelayed(new Runnable() {
            public void run() {
                // Runs 3000 ms after init; skipped when no activity is current yet or SdkContext
                // refuses the check for it, and in that case no retry is scheduled here.
                if (SdkContext.getInstance().getCurrentActivity() != null && SdkContext.getInstance().canCheckUpdate(SdkContext.getInstance().getCurrentActivity())) {
                    YSDKInnerApi.checkUpdate(SdkContext.getInstance().getCurrentActivity(), null);
                }

            }
        }, 3000);
    }

    /**
     * getFreeLoginUserApiInstance returns null on failure; the resulting NullPointerException is
     * caught here, so any failure reads as not being in a cloud environment.
     */
    public static boolean isCloudEnv() {
        Logger.d("YSDK", "isCloudEnv");
        try {
            return getFreeLoginUserApiInstance().isCloudEnv();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isDebugVersion() {
        try {
            return SdkContext.getInstance().isDebugVersion();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Exceptions from the check are reported as false, i.e. storage unavailable.
     */
    public static boolean isExternalStorageAvailable(Context ctx) {
        try {
            return ExternalStorageChecker.isAvailable(ctx);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isPlatformInstalled(ePlatform platform) {
        Logger.d("YSDK", "isPlatformInstalled");
        return SdkContext.getInstance().isPlatformInstalled(platform);
    }

    /**
     * A failure inside the anti-addiction manager reads as false, i.e. not a visitor.
     */
    public static boolean isVisitorState() {
        Logger.d("YSDK", "isVisitorState");
        NativeLibLoader.checkApiCall("isVisitorState");
        try {
            return AntiAddictionManager.getInstance().isVisitorState();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * platform.name() is evaluated for the log line, so a null platform throws before UserApi is
     * reached.
     */
    public static void login(ePlatform platform) {
        Logger.d("YSDK", "login");
        NativeLibLoader.checkApiCall("login");
        Logger.d("YSDK_LOGIN_CORE", "login " + platform.name());
        UserApi.getInstance().login(platform);
    }

    /**
     * Makes the activity SdkContext's current activity before handing config, activity and
     * callback to UserApi; if either step throws, the exception is only printed and the callback
     * is not invoked from here.
     */
    public static void loginWithUi(@NonNull YsdkLoginConfig config, Activity activity, @NonNull IYsdkLoginCallback callback) {
        try {
            SdkContext.getInstance().setCurrentActivity(activity);
            UserApi.getInstance().loginWithConfig(config, activity, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Order: report a logout event, end the anti-addiction game session (which runs its own
     * checkApiCall and swallows its errors), notify SessionManager, log out in UserApi, mark
     * anti-addiction as logged out, then clear the message box; only the game-end step is guarded,
     * so an exception in any other step stops the ones after it.
     */
    public static void logout() {
        Logger.d("YSDK", "logout");
        NativeLibLoader.checkApiCall("logout");
        ErrorReporter.reportEvent("YSDK_User_Logout", 0, "logout", null, System.currentTimeMillis(), true, ActionType.Click, "");
        setAntiAddictGameEnd();
        SessionManager.getInstance().onLogout();
        UserApi.getInstance().logout();
        AntiAddictionManager.getInstance().setLoggedIn(false);
        MsgBoxManager.getInstance().clear();
    }

    /**
     * The same result goes to SdkContext, then UserApi, then the share module; each receiver gets
     * every result regardless of requestCode.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("YSDK", "onActivityResult");
        Logger.d(" YSDK_LOGIN_QQ", "onActivityResult , requestCode " + requestCode + " , resultCode " + resultCode + " , " + (data == null));
        SdkContext.getInstance().onActivityResult(requestCode, resultCode, data);
        UserApi.getInstance().onActivityResult(requestCode, resultCode, data);
        ShareModuleProxy.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Lifecycle callbacks are forwarded to SdkContext only, with no checkApiCall.
     */
    public static void onCreate(Activity activity) {
        Logger.d("YSDK", "onCreate");
        SdkContext.getInstance().onCreate(activity);
    }

    public static void onDestroy(Activity activity) {
        Logger.d("YSDK", "onDestroy");
        SdkContext.getInstance().onDestroy(activity);
    }

    public static void onPause(Activity activity) {
        Logger.d("YSDK", "onPause");
        SdkContext.getInstance().onPause(activity);
    }

    public static void onResume(Activity activity) {
        Logger.d("YSDK", "onResume");
        SdkContext.getInstance().onResume(activity);
    }

    /**
     * Returns the dispatcher's map, or null if dispatching throws.
     */
    public static Map pipeEventDispatchEvent(int eventId, Map params) {
        try {
            return PipeEventDispatcher.dispatchEvent(eventId, params);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A failure inside the manager is turned into a CertificationRect with code -1 sent to the
     * callback, so the caller still receives an answer instead of an exception.
     */
    public static void queryCertification(QueryCertificationCallback callback) {
        Logger.d("YSDK", "queryCertification");
        NativeLibLoader.checkApiCall("queryCertification");
        try {
            AntiAddictionManager.getInstance().queryCertification(callback);
        } catch (Exception e) {
            callback.onQueryCertification(new CertificationRect(-1, "query certification fail"));
        }

    }

    /**
     * Same query without a relation listener: null is passed in its place.
     */
    public static void queryUserInfo(ePlatform platform) {
        Logger.d("YSDK", "queryUserInfo");
        NativeLibLoader.checkApiCall("queryUserInfo");
        UserApi.getInstance().queryUserInfo(platform, null);
    }

    public static void queryUserInfo(ePlatform platform, UserRelationListener friendInfoListener) {
        Logger.d("YSDK", "queryUserInfo");
        NativeLibLoader.checkApiCall("queryUserInfo");
        UserApi.getInstance().queryUserInfo(platform, friendInfoListener);
    }

    /**
     * Top-up path with the same parameter list as the openId/openKey buyGoods overload, forwarded
     * to PayManager.recharge.
     */
    public static void recharge(String openId, String openKey, boolean isCanChange, byte[] metaData, String zoneId, PayListener payListener) {
        Logger.d("YSDK", "recharge");
        NativeLibLoader.checkApiCall("recharge");
        PayManager.getInstance().recharge(openId, openKey, isCanChange, metaData, zoneId, payListener);
    }

    /**
     * Exceptions are printed and dropped; nothing reports failure back to the caller.
     */
    public static void reportAntiAddictExecute(AntiAddictRet ret, long requestTime) {
        Logger.d("YSDK", "reportAntiAddictExecute");
        NativeLibLoader.checkApiCall("reportAntiAddictExecute");
        try {
            AntiAddictionManager.getInstance().reportAntiAddictExecute(ret, requestTime);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void reportApiEventWithDeviceInfo(String eventCode, int errorCode, String toastMsg, Map params) {
        try {
            ErrorReporter.reportApiEventWithDeviceInfo(eventCode, errorCode, toastMsg, params);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Goes through StatEventManager with no try/catch, so its exceptions reach the caller;
     * isDirectlyUpload is passed through unchanged.
     */
    public static void reportEvent(String eventKey, HashMap params, boolean isDirectlyUpload) {
        Logger.d("YSDK", "reportEvent");
        StatEventManager.getInstance().reportEvent(eventKey, params, isDirectlyUpload);
    }

    /**
     * Forwards the role details to the static UserApi.reportUserRole; level is an untyped HashMap
     * passed as is, and errors are only printed.
     */
    public static void reportGameRoleInfo(String partition, String server, String roleID, String roleName, long unionid, long zoneID, long gender, HashMap level) {
        Logger.d("YSDK", "reportGameRoleInfo");
        NativeLibLoader.checkApiCall("reportGameRoleInfo");
        try {
            UserApi.reportUserRole(partition, server, roleID, roleName, unionid, zoneID, gender, level);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void reportStatError(Map params, Throwable t) {
        try {
            ErrorReporter.reportStatError(params, t);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Asks SdkContext to send its config request, with neither checkApiCall nor try/catch.
     */
    public static void sendConfigRequest() {
        Logger.d("YSDK", "sendConfigRequest");
        SdkContext.getInstance().sendConfigRequest();
    }

    /**
     * Returns the manager's result, or false when it throws; logout also calls this.
     */
    public static boolean setAntiAddictGameEnd() {
        Logger.d("YSDK", "setAntiAddictGameEnd");
        NativeLibLoader.checkApiCall("setAntiAddictGameEnd");
        try {
            return AntiAddictionManager.getInstance().setGameEnd();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Counterpart of setAntiAddictGameEnd with the same false-on-failure rule.
     */
    public static boolean setAntiAddictGameStart() {
        Logger.d("YSDK", "setAntiAddictGameStart");
        NativeLibLoader.checkApiCall("setAntiAddictGameStart");
        try {
            return AntiAddictionManager.getInstance().setGameStart();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void setAntiAddictListener(AntiAddictListener listener) {
        Logger.d("YSDK", "setAntiAddictListener");
        NativeLibLoader.checkApiCall("setAntiAddictListener");
        try {
            AntiAddictionManager.getInstance().setAntiAddictListener(listener);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Unlike the other anti-addiction setters, this one skips checkApiCall.
     */
    public static void setAntiAddictLogEnable(boolean logEnable) {
        Logger.d("YSDK", "setAntiAddictLogEnable");

        try {
            AntiAddictionManager.getInstance().setLogEnable(logEnable);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void setBuglyListener(BuglyListener listener) {
        Logger.d("YSDK", "setBuglyListener");
        BuglyManager.getInstance().setBuglyListener(listener);
    }

    /**
     * Passes the name to SdkContext as given, without any check.
     */
    public static void setMainActivity(String mainApp) {
        Logger.d("YSDK", "setMainActivity");
        SdkContext.getInstance().setMainActivity(mainApp);
    }

    /**
     * Errors are logged through Logger.e instead of printStackTrace.
     */
    public static void setNotchSupport(boolean notchSupport) {
        Logger.d("YSDK", "setNotchSupport " + notchSupport);
        NativeLibLoader.checkApiCall("setNotchSupport");

        try {
            GameAssistantManager.getInstance().setNotchSupport(notchSupport);
        } catch (Exception e) {
            Logger.e("YSDK", e);
        }

    }

    public static void setRegisterWindowCloseListener(AntiRegisterWindowCloseListener listener) {
        Logger.d("YSDK", "setRegisterWindowCloseListener");
        NativeLibLoader.checkApiCall("setRegisterWindowCloseListener");
        try {
            AntiAddictionManager.getInstance().setRegisterWindowCloseListener(listener);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * No checkApiCall here; errors from the share module are printed and dropped.
     */
    public static void setScreenCapturer(IScreenImageCapturer capturer) {
        Logger.d("YSDK", "setScreenCapturer");

        try {
            ShareModuleProxy.getInstance().setScreenCapturer(capturer);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Forwarded to SdkContext without checkApiCall.
     */
    public static void setSensitivePermissionSwitchStatus(boolean check) {
        Logger.d("YSDK", "setSensitivePermissionSwitchStatus " + check);
        SdkContext.getInstance().setSensitivePermissionSwitchStatus(check);
    }

    public static void setUserListener(UserListener userListener) {
        Logger.d("YSDK", "setUserListener");
        UserApi.getInstance().setUserListener(userListener);
    }

    /**
     * Passes the activity to DebugBallManager with no try/catch.
     */
    public static void showDebugIcon(Activity activity) {
        Logger.d("YSDK", "showDebugIcon");
        DebugBallManager.getInstance().showDebugIcon(activity);
    }

    /**
     * Returns UserApi's result; isAutoWakeupIfLogin is passed through unchanged.
     */
    public static boolean switchUser(boolean isAutoWakeupIfLogin) {
        Logger.d("YSDK", "switchUser");
        NativeLibLoader.checkApiCall("switchUser");
        return UserApi.getInstance().switchUser(isAutoWakeupIfLogin);
    }
}
