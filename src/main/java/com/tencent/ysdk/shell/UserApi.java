/*
 * Static facade for the user module. Each instance method fetches the UserLoginImpl lazily through
 * getUserImpl and forwards the call; when the module is missing, most of them log an error and
 * return a fallback. Static helpers cover self update, role reporting and two listener queues
 * shared across the process. The instance is a double-checked lazy singleton, and the
 * autoLoginEnabled flag gates fillLoginRecord.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.login.IYsdkLoginCallback;
import com.tencent.ysdk.framework.login.YsdkLoginConfig;
import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.shell.framework.selfupdate.SelfUpdateCallback;
import com.tencent.ysdk.shell.framework.selfupdate.SelfUpdateManager;

import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

@YSDKSupportVersion("1.0.0")

public class UserApi {
    private static volatile UserApi instance = null;
    /**
     * Raw-typed queues, so any object can be stored. In this class innerListeners is filled
     * through addInnerListener, and userListeners is only exposed through its getter.
     */
    private static volatile ConcurrentLinkedQueue innerListeners = new ConcurrentLinkedQueue();
    private static volatile ConcurrentLinkedQueue userListeners = new ConcurrentLinkedQueue();
    private boolean autoLoginEnabled = true;
    private UserLoginImpl userImpl;

    private UserApi() {

    }

    public static void startSelfUpdate(Activity activity, SelfUpdateCallback callback) {
        SelfUpdateManager.getInstance().checkUpdate(activity, callback);
    }

    /**
     * Each numeric argument is turned into a decimal string, so roleLevel 30 becomes "30".
     * appSideInfo is merged last, so a key such as roleId in it replaces the argument's value. Any
     * exception goes to ErrorReporter instead of reaching the caller.
     */
    public static void reportUserRole(String zoneId, String zoneName, String roleId, String roleName, long roleCTime, long roleLevel, long roleLevelMTime, HashMap<String, String> appSideInfo) {
        try {
            HashMap<String, String> kvList = new HashMap<>();
            kvList.put("zoneId", zoneId);
            kvList.put("zoneName", zoneName);
            kvList.put("roleId", roleId);
            kvList.put("roleName", roleName);
            kvList.put("roleCTime", String.valueOf(roleCTime));
            kvList.put("roleLevel", String.valueOf(roleLevel));
            kvList.put("roleLevelMTime", String.valueOf(roleLevelMTime));

            if (appSideInfo != null) {
                kvList.putAll(appSideInfo);
            }
            ErrorReporter.reportEvent("YSDK_User_Role_Info", 0, "user role info", kvList, System.currentTimeMillis(), true);
        } catch (Exception e) {
            ErrorReporter.reportException(null, e);
        }

    }

    /**
     * Returns true only when the listener was newly added. Null listeners, and duplicates found by
     * the queue's equals-based contains check, return false.
     */
    public static boolean addInnerListener(InnerUserListener listener) {
        if (listener == null || innerListeners == null) {
            YsdkLogger.info("YSDK UserAPI", "mInnerListener or innerListener is null");
            return false;
        } else if (!innerListeners.contains(listener)) {
            YsdkLogger.info("YSDK UserAPI", "add innerListener");
            innerListeners.add(listener);
            return true;
        } else {
            YsdkLogger.info("YSDK UserAPI", "add innerListener again");
            return false;
        }
    }

    public static ConcurrentLinkedQueue getInnerListeners() {
        return innerListeners;
    }

    /**
     * Double-checked locking; the volatile field makes the constructed instance visible to other
     * threads once it is published.
     */
    public static UserApi getInstance() {
        if (instance == null) {
            synchronized (UserApi.class) {
                if (instance == null) {
                    instance = new UserApi();
                }
            }
        }

        return instance;
    }

    public static ConcurrentLinkedQueue getUserListeners() {
        return userListeners;
    }

    /**
     * The module is cached only once the "user" entry is a UserLoginImpl. Until then this returns
     * null and looks the module up again on every call.
     */
    private UserLoginImpl getUserImpl() {
        if (this.userImpl != null) {
            return this.userImpl;
        } else {
            ModuleManager mm = ModuleManager.getInstance();
            if (mm != null) {
                BaseModule bm = mm.getModule("user");
                if (bm instanceof UserLoginImpl) {
                    this.userImpl = (UserLoginImpl) bm;
                }
            }

            return this.userImpl;
        }
    }

    /**
     * Fills the passed record in place and returns its platform value. Both failure paths set ret
     * 1, flag 3100 and platform None, so they return ePlatform.None's value. On success the return
     * is whatever platform the copied record carries.
     */
    public int fillLoginRecord(UserLoginRet ret) {
        if (!this.autoLoginEnabled) {
            YsdkLogger.error("YSDK UserAPI", "YSDKApi.onResume hava not beed called");
            ret.ret = 1;
            ret.flag = 3100;
            ret.platform = ePlatform.None.val();
            ret.msg = "YSDKApi.onResume hava not beed called";

        } else {
            UserLoginImpl impl = this.getUserImpl();
            if (impl != null) {
                ret.copy(impl.getLoginRecord());
            } else {
                YsdkLogger.error("YSDK UserAPI", ErrorMsgUtil.buildErrorMsg("getLoginRecord"));
                ret.platform = ePlatform.None.val();
                ret.ret = 1;
                ret.flag = 3100;
            }
        }

        return ret.platform;
    }

    /**
     * Like the other forwarders below, this only logs when the module is missing, and the call is
     * dropped.
     */
    public void autoLogin() {
        UserLoginImpl impl = this.getUserImpl();
        if (impl != null) {
            impl.autoLogin();
        } else {
            YsdkLogger.error("YSDK UserAPI", ErrorMsgUtil.buildErrorMsg("autoLogin"));
        }
    }

    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        UserLoginImpl impl = this.getUserImpl();
        if (impl != null) {
            impl.onActivityResult(requestCode, responseCode, intent);
        } else {
            YsdkLogger.error(" YSDK_LOGIN_QQ", ErrorMsgUtil.buildErrorMsg("onActivityResult"));
        }
    }

    public void onPause(Activity activity) {
        UserLoginImpl impl = this.getUserImpl();
        if (impl != null) {
            impl.onPause(activity);
        } else {
            YsdkLogger.error("YSDK UserAPI", ErrorMsgUtil.buildErrorMsg("onPause"));
        }
    }

    public void handleIntent(Intent intent) {
        UserLoginImpl impl = this.getUserImpl();
        if (impl != null) {
            impl.handleIntent(intent);
        } else {
            YsdkLogger.error("YSDK UserAPI", ErrorMsgUtil.buildErrorMsg("handleIntent"));
        }
    }

    public void login(ePlatform platform) {
        YsdkLogger.debug("YSDK_DOCTOR", "login");
        UserLoginImpl impl = this.getUserImpl();
        if (impl != null) {
            impl.login(platform);
        } else {
            YsdkLogger.error("YSDK_LOGIN_CORE", ErrorMsgUtil.buildErrorMsg("login"));
        }
    }

    public void queryUserInfo(ePlatform platform, UserRelationListener listener) {
        UserLoginImpl impl = this.getUserImpl();
        if (impl != null) {
            impl.queryUserInfo(platform, listener);
        } else {
            YsdkLogger.error(" YSDK_LOGIN_QQ", ErrorMsgUtil.buildErrorMsg("queryUserInfo"));
        }
    }

    /**
     * Unlike the other forwarders, this one logs nothing when the module is missing, and the
     * callback is not invoked.
     */
    public void loginWithConfig(@NonNull YsdkLoginConfig config, Activity activity, @NonNull IYsdkLoginCallback callback) {
        UserLoginImpl impl = this.getUserImpl();
        if (impl != null) {
            impl.loginWithConfig(config, activity, callback);
        }
    }

    public void setUserListener(UserListener listener) {
        YsdkLogger.debug("YSDK_DOCTOR", "setUserListener");
        UserLoginImpl impl = this.getUserImpl();
        if (impl != null) {
            impl.setUserListener(listener);
        } else {
            YsdkLogger.error("YSDK UserAPI", ErrorMsgUtil.buildErrorMsg("setUserListener"));
        }
    }

    public boolean switchUser(boolean isAutoWakeupIfLogin) {
        UserLoginImpl impl = this.getUserImpl();
        if (impl != null) {
            // Returns the module's own result, and false when the module is missing.
            return impl.switchUser(isAutoWakeupIfLogin);
        } else {
            YsdkLogger.error("YSDK UserAPI", ErrorMsgUtil.buildErrorMsg("switchUser"));
            return false;
        }
    }

    public void onResume(Activity activity) {
        UserLoginImpl impl = this.getUserImpl();
        if (impl != null) {
            impl.onResume(activity);
            // The flag is set only after the module's onResume has run; without the module it
            // keeps its previous value.
            this.autoLoginEnabled = true;
        } else {
            YsdkLogger.error("YSDK UserAPI", ErrorMsgUtil.buildErrorMsg("onResume"));
        }
    }

    public void notifyLoginAsync(UserLoginRet ret) {
        UserLoginImpl impl = getUserImpl();
        if (impl != null) {
            impl.notifyLoginAsync(ret);
        } else {
            YsdkLogger.error("YSDK_LOGIN_CORE", ErrorMsgUtil.buildErrorMsg("notifyLoginAsync"));
        }
    }

    public ePlatform getLoginPlatform() {
        UserLoginImpl impl = this.getUserImpl();
        if (impl != null) {
            return impl.getLoginPlatform();
        } else {
            YsdkLogger.debug(" YSDK_LOGIN_QQ", ErrorMsgUtil.buildErrorMsg("getLoginPlatform"));
            return ePlatform.None;
        }
    }

    public UserLoginRet getLoginRecord() {
        UserLoginImpl impl = this.getUserImpl();
        if (impl != null) {
            return impl.getLoginRecord();
        } else {
            YsdkLogger.error("YSDK UserAPI", ErrorMsgUtil.buildErrorMsg("getLoginRecord"));
            // The fallback is a fresh record with only ret set to 1; its other fields keep their
            // defaults.
            UserLoginRet ret = new UserLoginRet();
            ret.ret = 1;
            return ret;
        }
    }

    public String getRegisterChannelId() {
        UserLoginImpl impl = this.getUserImpl();
        if (impl != null) {
            return impl.getRegisterChannelId();
        } else {
            YsdkLogger.error("YSDK UserAPI", ErrorMsgUtil.buildErrorMsg("getRegisterChannelId"));
            return "";
        }
    }

    public ePlatform getStartPlatform() {
        UserLoginImpl impl = this.getUserImpl();
        if (impl != null) {
            return impl.getStartPlatform();
        } else {
            YsdkLogger.error(" YSDK_LOGIN_QQ", ErrorMsgUtil.buildErrorMsg("getStartPlatform"));
            return ePlatform.None;
        }
    }

    public void localLogin() {
        UserLoginImpl impl = this.getUserImpl();
        if (impl != null) {
            impl.localLogin();
        } else {
            YsdkLogger.error("YSDK UserAPI", ErrorMsgUtil.buildErrorMsg("localLogin"));
        }
    }

    public void logout() {
        UserLoginImpl impl = this.getUserImpl();
        if (impl != null) {
            impl.logout();
        } else {
            YsdkLogger.error("YSDK_LOGIN_CORE", ErrorMsgUtil.buildErrorMsg("logout"));
        }
    }
}
