/*
 * Forwards login calls from one shared instance to the module registered under "user_wx" in
 * ModuleManager. Each public method fetches that module through getWxLogin. When the module is
 * missing, the method logs an error under the tag "YSDK_LOGIN_WX", built from the method name, and
 * returns null or a default instead of throwing. The module is looked up lazily and kept once
 * found; while it is absent, every call repeats the lookup.
 */
package com.tencent.ysdk.shell;

import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.WakeupRet;

@YSDKSupportVersion("1.0.0")
public class WxLoginProxy {

    private LoginModule wxLogin;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance; the
     * lock is taken only while the instance is still null.
     */
    private static volatile WxLoginProxy instance;

    private WxLoginProxy() {
    }

    public static WxLoginProxy getInstance() {
        if (instance == null) {
            synchronized (WxLoginProxy.class) {
                if (instance == null) {
                    instance = new WxLoginProxy();
                }
            }
        }
        return instance;
    }

    /**
     * Caches the module only when the lookup returns a LoginModule; a null ModuleManager, no
     * module or another type leaves wxLogin null, so the next call tries again.
     */
    private LoginModule getWxLogin() {
        if (wxLogin == null) {
            ModuleManager mm = ModuleManager.getInstance();
            if (mm != null) {
                BaseModule module = mm.getModule("user_wx");
                if (module instanceof LoginModule) {
                    wxLogin = (LoginModule) module;
                }
            }
        }
        return wxLogin;
    }

    /**
     * Returns null when the module is missing, so callers must check the result.
     */
    public WakeupRet handleIntent(Intent intent) {
        final String methodName = "handleIntent";
        LoginModule module = getWxLogin();
        if (module != null) {
            return module.handleIntent(intent);
        } else {
            Logger.e("YSDK_LOGIN_WX", ErrorMsgUtil.buildErrorMsg(methodName));
        }
        return null;
    }

    public void setUserListener(UserListener listener) {
        final String methodName = "setUserListener";
        LoginModule module = getWxLogin();
        if (module != null) {
            module.setUserListener(listener);
        } else {
            Logger.e("YSDK_LOGIN_WX", ErrorMsgUtil.buildErrorMsg(methodName));
        }
    }

    /**
     * Forwards the listener to the module's queryUserInfo and logs under that name when the module
     * is missing.
     */
    public void setUserRelationListener(UserRelationListener listener) {
        final String methodName = "queryUserInfo";
        LoginModule module = getWxLogin();
        if (module != null) {
            module.queryUserInfo(listener);
        } else {
            Logger.e("YSDK_LOGIN_WX", ErrorMsgUtil.buildErrorMsg(methodName));
        }
    }

    public void loginWithCloudRecord(AccessTokenInfo info) {
        final String methodName = "loginWithCloudRecord";
        LoginModule module = getWxLogin();
        if (module != null) {
            Logger.d("YSDK_LOGIN_WX", "loginWithCloudRecord " + module.toString());
            module.loginWithCloudRecord(info);
        } else {
            Logger.e("YSDK_LOGIN_WX", ErrorMsgUtil.buildErrorMsg(methodName));
        }
    }

    public void loginWithLocalRecord(boolean isUserAction) {
        final String methodName = "loginWithLocalRecord";
        LoginModule module = getWxLogin();
        if (module != null) {
            Logger.d("YSDK_LOGIN_WX", "wx local login");
            module.loginWithLocalRecord(isUserAction);
        } else {
            Logger.e("YSDK_LOGIN_WX", ErrorMsgUtil.buildErrorMsg(methodName));
        }
    }

    /**
     * Returns null when the module is missing.
     */
    public UserLoginRet getLaunchRecord() {
        final String methodName = "getLaunchRecord";
        LoginModule module = getWxLogin();
        if (module != null) {
            return module.getLaunchRecord();
        } else {
            Logger.e("YSDK_LOGIN_WX", ErrorMsgUtil.buildErrorMsg(methodName));
        }
        return null;
    }

    /**
     * Unlike getLaunchRecord, a missing module yields a newly constructed UserLoginRet rather than
     * null.
     */
    public UserLoginRet getLoginRecord() {
        final String methodName = "getLoginRecord";
        LoginModule module = getWxLogin();
        if (module != null) {
            return module.getLoginRecord();
        } else {
            Logger.e("YSDK_LOGIN_WX", ErrorMsgUtil.buildErrorMsg(methodName));
        }
        return new UserLoginRet();
    }

    /**
     * Returns null both when the module is missing and when its platform object is not an IWXAPI,
     * including when that object is null.
     */
    public IWXAPI getWXApi() {
        final String methodName = "getWXApi";
        Object platformObject = null;
        LoginModule module = getWxLogin();
        if (module != null) {
            platformObject = module.getPlatformObject();
        } else {
            Logger.e("YSDK_LOGIN_WX", ErrorMsgUtil.buildErrorMsg(methodName));
        }
        if (platformObject instanceof IWXAPI) {
            return (IWXAPI) platformObject;
        }
        return null;
    }

    public void login() {
        final String methodName = "login";
        LoginModule module = getWxLogin();
        if (module != null) {
            Logger.d("YSDK_LOGIN_WX", "wx login");
            module.login();
        } else {
            Logger.e("YSDK_LOGIN_WX", ErrorMsgUtil.buildErrorMsg(methodName));
        }
    }

    public void loginWithLaunchRecord() {
        final String methodName = "loginWithLaunchRecord";
        LoginModule module = getWxLogin();
        if (module != null) {
            module.loginWithLaunchRecord();
        } else {
            Logger.e("YSDK_LOGIN_WX", ErrorMsgUtil.buildErrorMsg(methodName));
        }
    }

    /**
     * Nothing is returned, so a missing module shows only in the log.
     */
    public void logout() {
        final String methodName = "logout";
        LoginModule module = getWxLogin();
        if (module != null) {
            module.logout();
        } else {
            Logger.e("YSDK_LOGIN_WX", ErrorMsgUtil.buildErrorMsg(methodName));
        }
    }
}
