/*
 * Acts as a process-wide singleton in front of the module registered as "user_free_login". It
 * looks that module up lazily and caches it both as a LoginModule for login calls and as a
 * CgUserInterface for Cg queries. Login requests record the requested platform. Once
 * setUserListener has registered this object with the module, results the module reports pass
 * through OnLoginNotify, which stamps that platform on them and forwards them to the caller's
 * listener. setLoginInfo parses a login-info string into the shared CgInfo, persists it and hands
 * it to the Cg side, and the cloud checks and setupCGLoginInfo read that CgInfo. When the module
 * is absent, calls log an error or return a fallback such as false, "", 0 or a placeholder record.
 */
package com.tencent.ysdk.shell;

import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.module.user.impl.freelogin.IFreeLoginUserApi;
import com.tencent.ysdk.shell.framework.SdkContext;

@YSDKSupportVersion("1.3.3")
public class FreeLoginUserManager implements UserListener, IFreeLoginUserApi {
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * constructed instance.
     */
    private static volatile FreeLoginUserManager instance;
    /**
     * Only getLoginPlatformFormInfo reads this, and nothing in this class reassigns it.
     */
    private ePlatform defaultPlatform = ePlatform.QQ;
    /**
     * Set by login, loginWithMemory and setupCGLoginInfo. While it is null, OnLoginNotify leaves
     * the platform in the result as the module reported it.
     */
    private ePlatform loginPlatform;
    /**
     * Last result passed to OnLoginNotify; loginBeforeCheck copies from it.
     */
    private UserLoginRet loginRet;
    private LoginModule loginModule;
    private CgUserInterface cgUserInterface;
    private UserListener userListener;
    private String loginToken;
    private String loginInfo;
    private String loginKey;
    /**
     * Replaced on every setLoginInfo call with the parsed form of the new login info.
     */
    private CgInfo cgInfo = CgInfo.createDefault();

    private FreeLoginUserManager() {
    }

    /**
     * The outer check skips the lock once the instance exists. The inner check stops two threads
     * that both saw null from each creating an instance.
     */
    public static FreeLoginUserManager getInstance() {
        if (instance == null) {
            synchronized (FreeLoginUserManager.class) {
                if (instance == null) {
                    instance = new FreeLoginUserManager();
                }
            }
        }
        return instance;
    }

    /**
     * Resolves the "user_free_login" module once and caches it. If ModuleManager is null or the
     * module doesn't implement CgUserInterface, the field stays null and the lookup runs again on
     * each later call. getLoginModule uses the same key, so one module object can fill both roles.
     */
    private CgUserInterface getCgUserInterface() {
        if (this.cgUserInterface != null) {
            return this.cgUserInterface;
        }
        ModuleManager instance = ModuleManager.getInstance();
        if (instance != null) {
            BaseModule module = instance.getModule("user_free_login");
            if (module instanceof CgUserInterface) {
                this.cgUserInterface = (CgUserInterface) module;
            }
        }
        return this.cgUserInterface;
    }

    private LoginModule getLoginModule() {
        if (this.loginModule != null) {
            return this.loginModule;
        }
        ModuleManager instance = ModuleManager.getInstance();
        if (instance != null) {
            BaseModule module = instance.getModule("user_free_login");
            if (module instanceof LoginModule) {
                this.loginModule = (LoginModule) module;
            }
        }
        return this.loginModule;
    }

    /**
     * Stores the result before stamping the platform, so loginRet also carries the stamped value
     * because it is the same object. Example: after login(ePlatform.WX), a result the module
     * reports as QQ reaches the caller's listener as WX.
     */
    @Override
    public void OnLoginNotify(UserLoginRet userLoginRet) {
        this.loginRet = userLoginRet;
        // Report the platform that was requested for this login
        if (userLoginRet != null) {
            ePlatform eplatform = this.loginPlatform;
            if (eplatform != null) {
                userLoginRet.platform = eplatform.val();
            }
        }
        YsdkLogger.info("YSDK_LOGIN", "OnLoginNotify>>>");
        if (this.userListener != null) {
            this.userListener.OnLoginNotify(userLoginRet);
        }
    }

    @Override
    public void OnRelationNotify(UserRelationRet userRelationRet) {
        if (this.userListener != null) {
            this.userListener.OnRelationNotify(userRelationRet);
        }
    }

    @Override
    public void OnWakeupNotify(WakeupRet wakeupRet) {
        if (this.userListener != null) {
            this.userListener.OnWakeupNotify(wakeupRet);
        }
    }

    /**
     * Never returns null: a null cgInfo yields a fresh default instead.
     */
    @NonNull
    public CgInfo getCgInfo() {
        return this.cgInfo == null ? CgInfo.createDefault() : this.cgInfo;
    }

    /**
     * The module receives this object, not the given listener, so every result goes through
     * OnLoginNotify first. The caller's listener is saved even when the module is missing.
     */
    public void setUserListener(UserListener userListener) {
        this.userListener = userListener;
        LoginModule module = getLoginModule();
        if (module != null) {
            module.setUserListener(this);
        } else {
            YsdkLogger.error("YSDK_LOGIN_FREE", ErrorMsgUtil.buildErrorMsg("setUserListener"));
        }
    }

    public void loginWithLocalRecord(boolean isUserAction) {
        LoginModule module = getLoginModule();
        if (module != null) {
            module.loginWithLocalRecord(isUserAction);
        } else {
            YsdkLogger.error("YSDK_LOGIN_FREE", ErrorMsgUtil.buildErrorMsg("loginWithLocalRecord"));
        }
    }

    /**
     * Same check as checkLoginInfoValid, with no event reported.
     */
    public boolean checkLoginInfo(int platform) {
        return checkLoginInfoValid(platform, false);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent intent) {
        LoginModule module = getLoginModule();
        if (module != null) {
            return module.onActivityResult(requestCode, resultCode, intent);
        }
        YsdkLogger.error("YSDK_LOGIN_FREE", ErrorMsgUtil.buildErrorMsg("onActivityResult"));
        return false;
    }

    /**
     * Valid means loginInfo is non-empty and the argument platform is not Guest. Example:
     * loginInfo "abc" with Guest's value gives false, and with any other value gives true. A null
     * or "" loginInfo gives false for every platform.
     */
    public boolean checkLoginInfoValid(int platform, boolean report) {
        boolean isValid = (TextUtils.isEmpty(this.loginInfo) || platform == ePlatform.Guest.val()) ? false : true;
        YsdkLogger.debug("YSDK", "isLoginInfoVaild>>>isValid:" + isValid + ", mLoginInfo:" + this.loginInfo + ", platform:" + platform);
        if (report) {
            // When report is set, the check result is reported with flag 103103 for valid and
            // 103102 for invalid. Timestamps are in seconds.
            LoginResult loginResult = new LoginResult();
            // ret is -1 in both cases; only flag and msg tell valid from invalid.
            loginResult.ret = -1;
            loginResult.flag = isValid ? 103103 : 103102;
            loginResult.msg = isValid ? "login info is valid" : "login info is inValid, platform" + platform + ", loginInfo:" + this.loginInfo;
            FreeLoginUserModule.reportLoginEvent(loginResult, System.currentTimeMillis() / 1000);
        }
        return isValid;
    }

    /**
     * Returns false when no Cg interface is available, without attempting a login.
     */
    public boolean cgInnerLogin(ePlatform ePlatform) {
        YsdkLogger.info("YSDK_CG_LOGIN", "cgInnerLogin " + ePlatform.pfStr());
        CgUserInterface cgInterface = getCgUserInterface();
        if (cgInterface != null) {
            return cgInterface.innerLogin(ePlatform);
        }
        YsdkLogger.error("YSDK", "cgInnerLogin is null");
        return false;
    }

    /**
     * loginPlatform is set before the module call, so OnLoginNotify can stamp it even if the
     * module reports during login(). It is also set when the module is missing.
     */
    public void login(ePlatform ePlatform) {
        this.loginPlatform = ePlatform;
        LoginModule module = getLoginModule();
        if (module != null) {
            module.login();
        } else {
            YsdkLogger.error("YSDK_LOGIN_FREE", ErrorMsgUtil.buildErrorMsg("login"));
        }
    }

    /**
     * Without a module, returns a placeholder with ret 1 and flag 1005 instead of null, so callers
     * can read its fields directly.
     */
    public UserLoginRet getLoginRecord() {
        LoginModule module = getLoginModule();
        if (module != null) {
            return module.getLoginRecord();
        }
        YsdkLogger.info("YSDK_LOGIN", "getLoginRecord>>>null");
        UserLoginRet userLoginRet = new UserLoginRet();
        userLoginRet.ret = 1;
        userLoginRet.flag = 1005;
        return userLoginRet;
    }

    /**
     * Same platform bookkeeping as login, but asks the module to log in from memory.
     */
    public void loginWithMemory(ePlatform ePlatform) {
        this.loginPlatform = ePlatform;
        LoginModule module = getLoginModule();
        if (module != null) {
            module.loginWithMemory();
        } else {
            YsdkLogger.error("YSDK_LOGIN_FREE", ErrorMsgUtil.buildErrorMsg("loginWithMemory"));
        }
    }

    @Override
    public boolean canUseH5Pay() {
        CgUserInterface cgInterface = getCgUserInterface();
        return cgInterface == null ? false : cgInterface.canUseH5Pay();
    }

    @Override
    public String getLoginInfo() {
        return this.loginInfo;
    }

    /**
     * Always QQ, because defaultPlatform is never reassigned.
     */
    @Override
    public ePlatform getLoginPlatformFormInfo() {
        return this.defaultPlatform;
    }

    /**
     * Order matters: keep the raw string, parse it into cgInfo, persist its JSON under
     * "FreeLoginInfoActivity", then push it to the Cg interface. Parsing and persistence happen
     * even when no Cg interface is found.
     */
    @Override
    public void setLoginInfo(String loginInfo) {
        YsdkLogger.info("YSDK_LOGIN", "setLoginInfo>>>");
        this.loginInfo = loginInfo;
        this.cgInfo = new FreeLoginInfoParser().parse(this.loginInfo);
        ObjectStorage.putObject("FreeLoginInfoActivity", this.cgInfo.toJsonString());
        YsdkLogger.info("YSDK_CG_LOGIN", "cgInfo= " + this.cgInfo.toString());
        CgUserInterface cgInterface = getCgUserInterface();
        if (cgInterface != null) {
            cgInterface.fillCgInfo(this.cgInfo);
        }
        YsdkLogger.info("YSDK_CG_LOGIN", "fill cgInfo");
    }

    public String getLoginKey() {
        return this.loginKey;
    }

    public String getLoginToken() {
        return this.loginToken;
    }

    /**
     * True only when cgInfo passes CgInfo.isValid and CloudLaunchInfoChecker treats its launch
     * info as a cloud login or a cloud record.
     */
    @Override
    public boolean userCloudLoginRecord() {
        boolean useCloudRecord = false;
        if (CgInfo.isValid(this.cgInfo)) {
            if (CloudLaunchInfoChecker.isCloudLogin(this.cgInfo.getLaunchInfo()) || CloudLaunchInfoChecker.isCloudRecord(this.cgInfo.getLaunchInfo())) {
                useCloudRecord = true;
            }
        }
        LoginDebugLog.log("userCloudLoginRecord= " + useCloudRecord);
        return useCloudRecord;
    }

    @Override
    public boolean isDebug() {
        return SdkContext.getInstance().isDebugMode();
    }

    /**
     * Runs loginWithMemory, then copies loginRet as it stands when that call returns. The copy
     * carries this login's result only if the module called OnLoginNotify before returning.
     * Returns the copied platform, or 0 when userLoginRet is null.
     */
    @Override
    public int loginBeforeCheck(ePlatform ePlatform, UserLoginRet userLoginRet) {
        loginWithMemory(ePlatform);
        if (userLoginRet != null) {
            userLoginRet.copy(this.loginRet);
        }
        YsdkLogger.info("YSDK_LOGIN", "loginBeforeCheck return");
        return userLoginRet != null ? userLoginRet.platform : 0;
    }

    @Override
    public boolean isCloudEnv() {
        CgUserInterface cgInterface = getCgUserInterface();
        if (cgInterface == null) {
            return false;
        }
        boolean isCloudEnv = cgInterface.isCloudEnv();
        YsdkLogger.info("YSDK_CG_LOGIN", "isCloudEnv= " + isCloudEnv);
        return isCloudEnv;
    }

    /**
     * Checks only the launch info, unlike userCloudLoginRecord, which also requires
     * CgInfo.isValid.
     */
    @Override
    public boolean isCloudLaunchInfoValid() {
        return this.cgInfo != null && CloudLaunchInfoChecker.isValid(this.cgInfo.getLaunchInfo());
    }

    @Override
    public void sendGameEvent(String event) {
        CgUserInterface cgInterface = getCgUserInterface();
        if (cgInterface != null) {
            cgInterface.sendGameEvent(event);
        } else {
            YsdkLogger.error("YSDK", "sendGameEvent but cgUserInterface is null");
        }
    }

    @Override
    public void setupCGLoginInfo() {
        // The login it starts takes the launch info's own platform.
        this.loginPlatform = this.cgInfo.getPlatform();
        // loginPlatform has already changed here even if the Cg interface turns out to be missing.
        CgUserInterface cgInterface = getCgUserInterface();
        if (cgInterface != null) {
            cgInterface.setupLoginInfo(this.cgInfo);
        } else {
            YsdkLogger.error("YSDK", "setupCGLoginInfo but cgUserInterface is null");
        }
    }

    /**
     * This and the identifier getters below return "" without a Cg interface;
     * getSupportLoginPlatforms returns 0 instead.
     */
    @Override
    public String getClientOfferId() {
        CgUserInterface cgInterface = getCgUserInterface();
        if (cgInterface == null) {
            return "";
        }
        String clientOfferId = cgInterface.getClientOfferId();
        YsdkLogger.info("YSDK_CG_LOGIN", "getClientOfferId clientOfferId= " + clientOfferId);
        return clientOfferId;
    }

    @Override
    public String getClientOpenId() {
        CgUserInterface cgInterface = getCgUserInterface();
        if (cgInterface == null) {
            return "";
        }
        String clientOpenId = cgInterface.getClientOpenId();
        YsdkLogger.info("YSDK_CG_LOGIN", "getClientOpenId clientOpenId= " + clientOpenId);
        return clientOpenId;
    }

    @Override
    public String getCloudBizId() {
        CgUserInterface cgInterface = getCgUserInterface();
        return cgInterface == null ? "" : cgInterface.getCloudBizId();
    }

    @Override
    public String getCloudChannelId() {
        CgUserInterface cgInterface = getCgUserInterface();
        return cgInterface == null ? "" : cgInterface.getCloudChannelId();
    }

    @Override
    public String getCloudPlatformId() {
        CgUserInterface cgInterface = getCgUserInterface();
        return cgInterface == null ? "" : cgInterface.getCloudPlatformId();
    }

    @Override
    public String getLinkId() {
        CgUserInterface cgInterface = getCgUserInterface();
        if (cgInterface == null) {
            return "";
        }
        String linkId = cgInterface.getLinkId();
        YsdkLogger.info("YSDK_CG_LOGIN", "getLinkId linkId= " + linkId);
        return linkId;
    }

    @Override
    public int getSupportLoginPlatforms() {
        CgUserInterface cgInterface = getCgUserInterface();
        return cgInterface == null ? 0 : cgInterface.getSupportLoginPlatforms();
    }

    public void loginWithLaunchRecord() {
        LoginModule module = getLoginModule();
        if (module != null) {
            module.loginWithLaunchRecord();
        } else {
            YsdkLogger.error("YSDK_LOGIN_FREE", ErrorMsgUtil.buildErrorMsg("loginWithLaunchRecord"));
        }
    }

    public void logout() {
        LoginModule module = getLoginModule();
        if (module != null) {
            module.logout();
        } else {
            YsdkLogger.error("YSDK_LOGIN_FREE", ErrorMsgUtil.buildErrorMsg("logout"));
        }
    }
}
