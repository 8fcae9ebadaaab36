/*
 * Fronts the module registered as "user_phone" through a lazily created singleton. Listener
 * registration, login, local-record login, record reads and logout are passed on to that module
 * once it is found. Unlike FreeLoginUserManager, it hands the caller's listener to the module
 * directly, so results arrive unchanged and no platform is stamped.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

public class PhoneLoginManager {
    private static volatile PhoneLoginManager instance;
    private LoginModule loginModule;

    private PhoneLoginManager() {
    }

    /**
     * Double-checked locking on the class; the volatile field keeps a partly built instance from
     * being seen.
     */
    public static PhoneLoginManager getInstance() {
        if (instance == null) {
            synchronized (PhoneLoginManager.class) {
                if (instance == null) {
                    instance = new PhoneLoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * Caches the module once it is found. Until then, every call repeats the lookup and logs
     * "user_phone" again. A module that isn't a LoginModule leaves the field null.
     */
    private LoginModule getLoginModule() {
        if (this.loginModule != null) {
            return this.loginModule;
        }
        ModuleManager instance = ModuleManager.getInstance();
        if (instance != null) {
            BaseModule module = instance.getModule("user_phone");
            YsdkLogger.info("YSDK.Phone", "user_phone");
            if (module instanceof LoginModule) {
                this.loginModule = (LoginModule) module;
            }
        }
        return this.loginModule;
    }

    /**
     * The listener is not kept here, so if the module is missing, the registration is lost and no
     * later call replays it.
     */
    public void setUserListener(UserListener userListener) {
        YsdkLogger.info("YSDK.Phone", "setUserListener");
        LoginModule module = getLoginModule();
        if (module != null) {
            module.setUserListener(userListener);
        } else {
            YsdkLogger.error("YSDK.Phone", ErrorMsgUtil.buildErrorMsg("setUserListener"));
        }
    }

    public void loginWithLocalRecord(boolean isUserAction) {
        LoginModule module = getLoginModule();
        if (module != null) {
            YsdkLogger.info("YSDK.Phone", "local login");
            module.loginWithLocalRecord(isUserAction);
        } else {
            YsdkLogger.error("YSDK.Phone", ErrorMsgUtil.buildErrorMsg("loginWithLocalRecord"));
        }
    }

    /**
     * Without a module, returns a placeholder with ret 1 and flag 1005 rather than null.
     */
    public UserLoginRet getLoginRecord() {
        LoginModule module = getLoginModule();
        if (module != null) {
            YsdkLogger.info("YSDK_LOGIN", "phone getLoginRecord");
            return module.getLoginRecord();
        }
        UserLoginRet userLoginRet = new UserLoginRet();
        userLoginRet.ret = 1;
        userLoginRet.flag = 1005;
        return userLoginRet;
    }

    public void login() {
        LoginModule module = getLoginModule();
        if (module != null) {
            YsdkLogger.info("YSDK.Phone", "login");
            module.login();
        } else {
            YsdkLogger.error("YSDK.Phone", ErrorMsgUtil.buildErrorMsg("login"));
        }
    }

    public void logout() {
        LoginModule module = getLoginModule();
        if (module != null) {
            module.logout();
        } else {
            YsdkLogger.error("YSDK.Phone", ErrorMsgUtil.buildErrorMsg("logout"));
        }
    }
}
