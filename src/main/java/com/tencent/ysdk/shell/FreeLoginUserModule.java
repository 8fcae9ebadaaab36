/*
 * Implements login inside the cloud game environment. Login calls post a message to one of two
 * looper-backed handlers, and both run loginAsync, which picks a LoginHandler by the CgInfo login
 * mode and passes it loginCallback. The callback turns the outcome into a LoginResult and hands it
 * to notifyLoginResult, which caches it and gives a UserLoginRet copy to the registered
 * UserListener. The constructor registers a CgSdk event listener once and then initializes the
 * SDK. The resulting cgInitSucc flag gates sendGameEvent and innerLogin. Cloud identifiers come
 * from Android system properties read by reflection, and most are cached after their first
 * non-empty read.
 */
package com.tencent.ysdk.shell;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.gamematrixsdk.CgSdk;
import com.tencent.gamematrixsdk.CgSdkEvent;
import com.tencent.gamematrixsdk.msg.CloudInfo;
import com.tencent.gamematrixsdk.msg.DeviceInfo;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.dynamic.manager.PluginManager;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserToken;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.shell.framework.SdkContext;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class FreeLoginUserModule extends BaseModule implements LoginModule, CgUserInterface {

    /**
     * Message code that FreeLoginHandler turns into loginAsync; used by login and
     * loginWithLocalRecord.
     */
    private static final int LOGIN_FLAG = 1;

    /**
     * Message code that BackgroundLoginHandler turns into loginAsync; used only by
     * loginWithMemory.
     */
    private static final int BACKGROUND_LOGIN_FLAG = 2;

    private Handler freeLoginHandler;

    private Handler backgroundLoginHandler;

    /**
     * Set by notifyLoginResult, cleared by logout, and created as a placeholder by getLoginRecord
     * when still null.
     */
    private UserLoginRet cachedLoginRet;

    /**
     * Always rebuilt together with cgInfo; assignments and reset happen under the
     * FreeLoginUserModule.class lock.
     */
    private CgLoginState loginState;

    /**
     * Starts as an empty CgInfo, so loginAsync's null branch is reached only after setupLoginInfo
     * or fillCgInfo passes null.
     */
    private CgInfo cgInfo = new CgInfo();

    private UserListener userListener;

    /**
     * platformId, offerId, bizId, openId and linkId cache system property values; an empty value
     * counts as not yet read and is fetched again on the next call.
     */
    private String platformId;

    private String offerId;

    private String bizId;

    private String openId;

    private String linkId;

    private CgEventParser eventParser = new CgEventParser();

    /**
     * True only after CgSdk.register returned without throwing; initCgSdkOnce uses it to skip a
     * second registration.
     */
    private AtomicBoolean cgRegistered = new AtomicBoolean(false);

    /**
     * Holds the result of CgSdk.init; false when init threw or never ran.
     */
    private AtomicBoolean cgInitSucc = new AtomicBoolean(false);

    /**
     * One worker thread, so parsed client event tasks run one at a time in the order the events
     * arrived.
     */
    private Executor executor = Executors.newSingleThreadExecutor();

    /**
     * Created on the first innerLogin that gets past the init check, then reused.
     */
    private CgLoginChecker loginChecker;

    private static final String TAG_DOCTOR = "YSDK_DOCTOR";

    private static final String YSDK_CG_LOGIN = "YSDK_CG_LOGIN";

    public FreeLoginUserModule() {
        // Built before anything else so loginCallback and logout have a state even if no CgInfo is
        // ever supplied.
        loginState = new CgLoginState(cgInfo);
        moduleName = "user_free_login";

        super.initModule();
        LoginDebugLog.log("FreeLoginUserModule init start");

        // Each handler is bound to a different looper index of SdkContext; both end up calling
        // loginAsync.
        freeLoginHandler = new FreeLoginHandler(SdkContext.getInstance().getLooper(0));
        backgroundLoginHandler = new BackgroundLoginHandler(SdkContext.getInstance().getLooper(1));

        // Registers for CgSdk events and initializes the SDK during construction, before any login
        // request can be handled.
        initCgSdkOnce();
        LoginDebugLog.log("FreeLoginUserModule init finish");
    }

    /**
     * Runs loginAsync for BACKGROUND_LOGIN_FLAG on the looper at index 1 instead of index 0.
     */
    private class BackgroundLoginHandler extends Handler {

        public BackgroundLoginHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BACKGROUND_LOGIN_FLAG:
                    YsdkLogger.info("YSDK_LOGIN", "loginAsync in bg");
                    loginAsync();
                    break;
                // Any other message code is ignored.
                default:
            }
        }
    }

    /**
     * Runs loginAsync for LOGIN_FLAG on the looper at index 0.
     */
    private class FreeLoginHandler extends Handler {

        public FreeLoginHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOGIN_FLAG:
                    YsdkLogger.info("YSDK_LOGIN", "loginAsync");
                    loginAsync();
                    break;
                default:
            }
        }

    }

    /**
     * Unsupported in this mode: logs a warning and returns null.
     */
    @Override
    public WakeupRet handleIntent(Intent intent) {
        YsdkLogger.warn(TAG_DOCTOR, "Free login don't support handleIntent!");
        return null;
    }

    @Override
    public Object getPlatformObject() {
        YsdkLogger.warn(TAG_DOCTOR, "Free login don't support getPlatformObject!");
        return null;
    }

    @Override
    public UserLoginRet getLaunchRecord() {
        YsdkLogger.warn(TAG_DOCTOR, "Free login don't support getLaunchRecord!");
        return null;
    }

    @Override
    public void setUserListener(UserListener listener) {
        userListener = listener;
    }

    @Override
    public void queryUserInfo(UserRelationListener listener) {
        YsdkLogger.warn(TAG_DOCTOR, "Free login don't support queryUserInfo!");
        if (null != listener) {
            // The listener is still called, with null, so a caller waiting on it gets an answer.
            listener.OnRelationNotify(null);
        }
    }

    /**
     * Returns at once; the result reaches the caller later through UserListener.OnLoginNotify.
     */
    @Override
    public void login() {
        YsdkLogger.info("YSDK_LOGIN", "Free login OK-login");
        Message msg = new Message();
        msg.what = LOGIN_FLAG;
        freeLoginHandler.sendMessage(msg);
    }

    /**
     * Same login flow as login, but queued on the background handler.
     */
    @Override
    public void loginWithMemory() {
        YsdkLogger.info("YSDK_LOGIN", "Free login OK-login");
        Message msg = new Message();
        msg.what = BACKGROUND_LOGIN_FLAG;
        backgroundLoginHandler.sendMessage(msg);
    }

    /**
     * isUserAction is not used; this behaves exactly like login.
     */
    @Override
    public void loginWithLocalRecord(boolean isUserAction) {
        YsdkLogger.info("YSDK_LOGIN", "Free login loginWithLocalRecord");
        Message msg = new Message();
        msg.what = LOGIN_FLAG;
        freeLoginHandler.sendMessage(msg);
    }

    @Override
    public void loginWithLaunchRecord() {
        YsdkLogger.warn(TAG_DOCTOR, "Free login don't support loginWithLaunchRecord!");
    }

    /**
     * With nothing cached, returns a fresh record whose platform is 8; the same object is returned
     * until notifyLoginResult or logout replaces it.
     */
    @Override
    public UserLoginRet getLoginRecord() {
        YsdkLogger.info("YSDK", "Free login getLoginRecord");
        if (null == cachedLoginRet) {
            cachedLoginRet = new UserLoginRet();
            cachedLoginRet.platform = 8;
        }
        return cachedLoginRet;
    }

    @Override
    public void loginWithCloudRecord(UserLoginRet record) {
        YsdkLogger.warn(TAG_DOCTOR, "Free login don't support loginWithCloudRecord!");

    }

    /**
     * Replaces both the CgInfo and the login state built from it.
     */
    @Override
    public void setupLoginInfo(CgInfo cgInfo) {
        this.cgInfo = cgInfo;
        synchronized (FreeLoginUserModule.class) {
            loginState = new CgLoginState(cgInfo);
        }
        LoginDebugLog.logError("launch cgInfo= " + cgInfo.toString());
        // Unlike fillCgInfo, this starts a login immediately with the new info.
        login();
    }

    /**
     * Clears the cached result so the next getLoginRecord returns a new placeholder.
     */
    @Override
    public void logout() {
        YsdkLogger.info("YSDK", "Free logout!");
        cachedLoginRet = null;
        synchronized (FreeLoginUserModule.class) {
            loginState.reset(true);
        }
    }

    /**
     * Swaps in new CgInfo and a matching login state without starting a login.
     */
    @Override
    public void fillCgInfo(CgInfo cgInfo) {
        this.cgInfo = cgInfo;
        synchronized (FreeLoginUserModule.class) {
            loginState = new CgLoginState(cgInfo);
        }
    }

    /**
     * Shared callback given to every LoginHandler; it reads the module's current cgInfo and
     * loginState when it fires.
     */
    private final LoginCallback loginCallback = new LoginCallback() {
        @Override
        public void onLoginFail(int code, String message) {
            // Marks the state checked even on failure, then notifies with ret -1 and the given
            // code as flag.
            loginState.setChecked(true);
            LoginResult freeLoginRet = new LoginResult();
            freeLoginRet.ret = -1;
            freeLoginRet.flag = code;
            freeLoginRet.msg = message;

            notifyLoginResult(freeLoginRet);
            Map<String, String> extra = new HashMap<>();
            extra.put("isCloudEnv", "1");

            // The report carries ret -1 rather than the failure code, with the time in seconds and
            // a cloud environment marker.
            ErrorReporter.report(freeLoginRet.ret, "login fail", ePlatform.FreeLogin.val(),
                    freeLoginRet.open_id, extra, System.currentTimeMillis() / 1000, true, ReportMode.Default, "");
        }

        // Validity is judged from loginState, and the branch is chosen by the module's cgInfo
        // login mode, not by the CgInfo inside result.
        @Override
        public void onLoginSuccess(CgLoginResult result) {
            LoginDebugLog.logError("onLoginSucc loginMode= " + result.getLoginMode() + " , cgInfo= " + result.getCgInfo().toString());
            loginState.setChecked(true);
            if (!loginState.isValid()) {
                // An invalid state becomes a failure with code 103102; nothing reaches
                // reportLoginEvent.
                onLoginFail(103102, "cgInfo is invalid");
                return;
            }
            LoginResult loginResult;
            // Free login mode: the CgLoginResult is converted, delivered, then reported with the
            // result's timestamp.
            if (CloudLaunchInfoChecker.isFreeLogin(cgInfo.getLoginMode())) {
                loginResult = LoginResult.fromCgLoginResult(result);
                YsdkLogger.info(YSDK_CG_LOGIN, "freeLoginRet= " + loginResult.toString());

                notifyLoginResult(loginResult);
            } else if (CloudLaunchInfoChecker.isPlatformFreeLogin(cgInfo.getLoginMode())) {
                loginResult = new LoginResult();
                loginResult.ret = 0;
                loginResult.flag = 0;
                loginResult.msg = "platform free login succ!";
                notifyLoginResult(loginResult);
                return;
            } else {
                YsdkLogger.error(YSDK_CG_LOGIN, "not support this login mode " + cgInfo.getLoginMode());
                String errMsg = "not support this login mode " + cgInfo.getLoginMode();
                onLoginFail(8004, errMsg);
                loginResult = new LoginResult();
                loginResult.ret = -1;
                loginResult.flag = 8004;
            }
            reportLoginEvent(loginResult, result.getTimestamp());
        }
    };

    /**
     * Runs on whichever handler thread received the message; the LoginHandler answers through
     * loginCallback, possibly later.
     */
    private void loginAsync() {
        LoginDebugLog.log("free login OK-loginAsync");
        Map<String, String> extra = new HashMap<>();
        // Without CgInfo the listener receives ret 1 and flag 103102, and no LoginHandler is
        // chosen.
        if (null == cgInfo) {
            YsdkLogger.error("YSDK_LOGIN", "cgInfo is null");
            LoginResult loginResult = new LoginResult();
            loginResult.ret = 1;
            loginResult.flag = 103102;
            loginResult.msg = "cgInfo is null";
            notifyLoginResult(loginResult);
            return;
        } else {
            extra.put("cloudLoginMode", String.valueOf(cgInfo.getLoginMode()));
        }

        ePlatform realPlatform = cgInfo.getPlatform();
        // The handler is picked by login mode, while the report below tests the platform's value
        // with isFreeLogin.
        LoginHandler loginHandler = LoginHandlerRegistry.getHandler(cgInfo.getLoginMode());
        loginHandler.login(cgInfo, loginCallback);
        if (CloudLaunchInfoChecker.isFreeLogin(realPlatform.val())) {
            PlatformLoginReporter.report(0, "1", realPlatform);
        }
    }

    /**
     * Delivery point shared by every path, including failures; it also makes the result visible to
     * getLoginRecord.
     */
    private void notifyLoginResult(LoginResult loginRet) {
        // A null result becomes ret 1 / flag 3104 so the listener always receives a record.
        if (loginRet == null) {
            loginRet = new LoginResult();
            loginRet.ret = 1;
            loginRet.flag = 3104;
            loginRet.msg = "notify game login ret is null";
        }
        loginRet.setLoginType(0);

        // The LoginResult itself is cached, while the listener gets a new UserLoginRet filled by
        // copy.
        cachedLoginRet = loginRet;
        UserLoginRet userLoginRet = new UserLoginRet();
        userLoginRet.copy(cachedLoginRet);
        // Token type 6 gets type 3 when the platform equals ePlatform.WX.val() and 1 otherwise;
        // for example, a QQ result yields 1.
        int userType = 1;
        userLoginRet.platform = loginRet.platform;

        if (userLoginRet.platform == ePlatform.WX.val()) {
            userType = 3;
        }
        UserToken requestUserToken = userLoginRet.getTokenByType(6);
        requestUserToken.type = userType;

        // Without a listener the result is only cached.
        if (null != userListener) {
            userListener.OnLoginNotify(userLoginRet);
        }
    }

    /**
     * Static, so it can report without a module instance.
     */
    public static void reportLoginEvent(LoginResult freeLoginRet, long beginTime) {
        YsdkLogger.info("reportFreeLoginEvent");

        Map<String, String> extra = new HashMap<>();
        // Extras are filled in order inside one try, so an exception from any getter keeps the
        // entries added before it and the report is still sent; if getChannel throws, only
        // isCloudEnv and isFirst remain.
        try {
            extra.put("isCloudEnv", "1");
            extra.put("isFirst", String.valueOf(freeLoginRet.getUserType()));
            extra.put("channel", SdkContext.getInstance().getChannel());
            extra.put("regChannel", freeLoginRet.getRegChannel());
            extra.put("offerid", SdkContext.getInstance().getOfferId());
        } catch (Exception e) {
            YsdkLogger.info("sandbox", e);
        }
        ErrorReporter.report("YSDK_User_Login_LocalLogin_FREELOGIN", freeLoginRet.flag,
                freeLoginRet.msg, ePlatform.FreeLogin.val(), freeLoginRet.open_id, extra, beginTime, true);
    }

    /**
     * Skips work only when registration already succeeded; after a failed registration a later
     * call tries again.
     */
    public void initCgSdkOnce() {
        LoginDebugLog.log("initCGSdk");
        if (cgRegistered.get()) {
            LoginDebugLog.logError("cgsdk had init");
            return;
        }
        registerCgEvent();
    }

    /**
     * Listener registered with CgSdk; only onClientEvent does work beyond logging.
     */
    protected CgSdkEvent cgSdkEvent = new CgSdkEvent() {
        @Override
        public void onClientEvent(String eventJson) {
            YsdkLogger.info(YSDK_CG_LOGIN, "onClientEvent event is null " + (eventJson == null));
            try {
                // Parsing happens on the caller's thread, and a parse exception is logged and the
                // event dropped; only the parsed task goes to the executor.
                final CgEventTask eventTask = eventParser.parse(eventJson);
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        eventTask.execute();
                    }
                });
            } catch (Exception e) {
                YsdkLogger.error(YSDK_CG_LOGIN, e.getMessage());
            }
        }

        @Override
        public void onCloudInfo(CloudInfo cloudInfo) {
            YsdkLogger.info(YSDK_CG_LOGIN, "onCloudInfo cloudInfo is null " + (cloudInfo == null));
            if (cloudInfo != null) {
                String deviceId = cloudInfo.deviceId;
                String identity = cloudInfo.identity;
                YsdkLogger.info(YSDK_CG_LOGIN, "onDeviceInfo: " + "deviceId= " + deviceId + "identity= " + identity);
            }
        }

        @Override
        public void onDeviceInfo(DeviceInfo deviceInfo) {
            YsdkLogger.info(YSDK_CG_LOGIN, "onDeviceInfo deviceInfo is null " + (deviceInfo == null));
            if (null == deviceInfo) {
                return;
            }

            String qimei = deviceInfo.qimei;
            String imei = deviceInfo.imei;
            String type = deviceInfo.type;
            String uevent = deviceInfo.uevent;
            String extra = deviceInfo.extra;

            YsdkLogger.info(YSDK_CG_LOGIN, "onDeviceInfo: "
                    + "qimei= " + qimei
                    + "imei= " + imei
                    + "type= " + type
                    + "uevent= " + uevent
                    + "extra= " + extra);
        }
    };

    /**
     * Catches linkage errors as well as exceptions, so a missing native library makes init report
     * false instead of throwing.
     */
    private synchronized boolean initCgSdk() {
        try {
            CgSdk.getInstance().init();
            return true;
        } catch (UnsatisfiedLinkError | NoSuchMethodError | Exception e) {
            LoginDebugLog.logError("initCgSdk " + e.getMessage());
            return false;
        }
    }

    /**
     * If register throws, both flags stay false and neither init nor the init result event
     * happens.
     */
    private void registerCgEvent() {
        YsdkLogger.info(YSDK_CG_LOGIN, "registerCgEvent");
        try {
            CgSdk.getInstance().register(cgSdkEvent);
            // init runs only after register succeeds. cgInitSucc records whether init worked, and
            // sendGameEvent and innerLogin refuse to proceed when it is false.
            cgInitSucc.set(initCgSdk());
            // Set even when init failed, so initCgSdkOnce will not run init again.
            cgRegistered.set(true);
            // Sends the init result event whether or not init succeeded.
            sendYsdkCgInitResultRemoteEvent();
        } catch (UnsatisfiedLinkError | NoSuchMethodError | Exception e) {
            LoginDebugLog.logError("registerCgEvent " + e.getMessage());
        }
    }

    /**
     * Silently drops the event when init did not succeed.
     */
    @Override
    public void sendGameEvent(String event) {
        LoginDebugLog.log("sendGameEvent");
        try {
            if (!cgInitSucc.get()) {
                YsdkLogger.error(YSDK_CG_LOGIN, "cgSdk init fail");
                return;
            }
            CgSdk.getInstance().sendGameEvent(event);
            LoginDebugLog.log("sendGameEvent finish");
        } catch (UnsatisfiedLinkError | NoSuchMethodError | Exception e) {
            LoginDebugLog.logError("sendGameEvent " + e.getMessage());
        }
    }

    private void sendYsdkCgInitResultRemoteEvent() {
        YsdkLogger.info(YSDK_CG_LOGIN, "sendYsdkCgInitResultRemoteEvent");
        try {
            // The event carries the SDK session id and the loaded plugin version as a string.
            CgGameEventMessage eventMessage = new CgInitResultEvent.Builder()
                    .setSessionId(SdkContext.getInstance().getSessionId())
                    .setPluginVersion(String.valueOf(PluginManager.getInstance().getLoadedPluginVersion()))
                    .build();

            CgSdk.getInstance().sendGameEvent(eventMessage.toMessage());
        } catch (UnsatisfiedLinkError | NoSuchMethodError | Exception e) {
            LoginDebugLog.logError("registerCgEvent " + e.getMessage());
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        YsdkLogger.info("YSDK_LOGIN", "requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + data);
        // Always reports the result as not handled.
        return false;
    }

    @Override
    public boolean canUseH5Pay() {
        // The switch defaults to true, so H5 pay is allowed unless the host explicitly sets
        // another value.
        String canUseH5Pay = getSysProperty("javaprop.ysdk.canuseh5pay", "true");
        YsdkLogger.info(YSDK_CG_LOGIN, "canUseH5Pay= " + canUseH5Pay);
        // Case-sensitive match, so "TRUE" gives false; a failed property read returns the default
        // and gives true.
        return "true".equals(canUseH5Pay);
    }

    /**
     * Calls the static android.os.SystemProperties.get(key, def) by reflection; any failure, such
     * as the class or method being absent, returns def.
     */
    private static String getSysProperty(String key, String def) {
        try {
            Class systemPropertyClass = Class.forName("android.os.SystemProperties");
            Method getMethod = systemPropertyClass.getMethod("get", String.class, String.class);
            return (String) getMethod.invoke(systemPropertyClass, key, def);
        } catch (Exception e) {
            YsdkLogger.error(YSDK_CG_LOGIN, "getSysProperty fail " + e.getMessage());
            e.printStackTrace();
        }

        return def;
    }

    /**
     * Any error, including a missing native library, counts as not being in a cloud environment.
     */
    @Override
    public boolean isCloudEnv() {
        try {
            return CgSdk.getInstance().isCloudGameEnv();
        } catch (UnsatisfiedLinkError | NoSuchMethodError | Exception e) {
            return false;
        }
    }

    /**
     * Not cached: each call checks the environment and reads the property again.
     */
    @Override
    public String getCloudChannelId() {
        try {
            CgSdk cgSdk = CgSdk.getInstance();
            if (cgSdk != null && cgSdk.isCloudGameEnv()) {
                return getCloudChannelIdInner();
            } else {
                return "";
            }
        } catch (Exception | UnsatisfiedLinkError e) {
            return "";
        }
    }

    private String getCloudChannelIdInner() {
        try {
            String cloudChannelId = getSysProperty("vendor.ysdk.channel", "");
            YsdkLogger.info(YSDK_CG_LOGIN, "cloudChannelId= " + cloudChannelId);
            return cloudChannelId == null ? "" : cloudChannelId;
        } catch (Exception e) {
            YsdkLogger.error(YSDK_CG_LOGIN, "getCloudChannelIdInner exception " + e.getMessage());
            return "";
        }
    }

    @Override
    public String getCloudPlatformId() {
        try {
            CgSdk cgSdk = CgSdk.getInstance();
            if (cgSdk.isCloudGameEnv()) {
                return getCloudPlatformIdInner();
            } else {
                return "";
            }
        } catch (Exception | UnsatisfiedLinkError e) {
            return "";
        }
    }

    /**
     * Only called after the cloud environment check; returns the cached value when it is
     * non-empty.
     */
    private String getCloudPlatformIdInner() {
        YsdkLogger.info(YSDK_CG_LOGIN, "getCloudPlatformIdInner");
        if (!TextUtils.isEmpty(platformId)) {
            return platformId;
        }

        try {
            platformId = getSysProperty("javaprop.platformid", "");
            YsdkLogger.info(YSDK_CG_LOGIN, "platformId= " + platformId);
            return platformId == null ? "" : platformId;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Unlike the platform id, this is read without a cloud environment check.
     */
    @Override
    public String getClientOfferId() {
        YsdkLogger.info(YSDK_CG_LOGIN, "getClientOfferId");

        if (!TextUtils.isEmpty(offerId)) {
            return offerId;
        }

        try {
            offerId = getSysProperty("javaprop.client_offerid", "");
            YsdkLogger.info(YSDK_CG_LOGIN, "clientOfferId= " + offerId);
            return offerId != null ? offerId : "";
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public String getClientOpenId() {
        YsdkLogger.info(YSDK_CG_LOGIN, "getClientOpenId");

        if (!TextUtils.isEmpty(openId)) {
            return openId;
        }

        try {
            openId = getSysProperty("javaprop.client_openid", "");
            YsdkLogger.info(YSDK_CG_LOGIN, "clientOpenId= " + openId);
            return openId != null ? openId : "";
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public String getCloudBizId() {
        YsdkLogger.info(YSDK_CG_LOGIN, "getCloudBizId");

        if (!TextUtils.isEmpty(bizId)) {
            return bizId;
        }

        try {
            bizId = getSysProperty("javaprop.gamematrix.bizid", "");
            YsdkLogger.info(YSDK_CG_LOGIN, "getCloudBizId= " + bizId);
            return bizId == null ? "" : bizId;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Not cached; an empty or non-numeric property fails Integer.parseInt and gives 0, while "5"
     * gives 5.
     */
    @Override
    public int getSupportLoginPlatforms() {
        int loginPlatforms = 0;
        try {
            String loginPlatformsStr = getSysProperty("javaprop.ysdk.loginplatforms", "");
            loginPlatforms = Integer.parseInt(loginPlatformsStr);
        } catch (Exception e) {
            YsdkLogger.error(YSDK_CG_LOGIN, "getLoginPlatforms fail " + e.getMessage());
        }
        YsdkLogger.info(YSDK_CG_LOGIN, "getLoginPlatforms loginPlatforms " + loginPlatforms);
        return loginPlatforms;
    }

    /**
     * A cached value is returned before the cloud environment check; outside a cloud environment
     * or on error the result is "".
     */
    @Override
    public String getLinkId() {
        if (!TextUtils.isEmpty(linkId)) {
            return linkId;
        }

        try {
            CgSdk cgSdk = CgSdk.getInstance();
            if (cgSdk.isCloudGameEnv()) {
                linkId = getSysProperty("javaprop.linkid", "");
                return linkId == null ? "" : linkId;
            }
        } catch (Exception | UnsatisfiedLinkError e) {
            // ignore.
        }
        return "";
    }

    /**
     * Only checks whether cloud login supports the platform and does not start a login; only QQ,
     * WX and Phone map to a mode string.
     */
    @Override
    public boolean innerLogin(ePlatform platform) {
        YsdkLogger.info(YSDK_CG_LOGIN, "loginWith " + platform.pfStr());

        String loginMode;
        if (platform == ePlatform.QQ) {
            loginMode = "qq";
        } else if (platform == ePlatform.WX) {
            loginMode = "wechat";
        } else if (platform == ePlatform.Phone) {
            loginMode = "phone";
        } else {
            // Unsupported platforms are reported to the listener with ret -1 and flag 8002,
            // besides returning false.
            LoginResult loginResult = new LoginResult();
            loginResult.ret = -1;
            loginResult.flag = 8002;
            loginResult.msg = "暂不支持此" + platform.pfStr() + "类型的平台登录";
            notifyLoginResult(loginResult);
            return false;
        }

        try {
            // A supported platform with failed SDK init returns false without notifying the
            // listener.
            if (!cgInitSucc.get()) {
                YsdkLogger.error(YSDK_CG_LOGIN, "loginWith but cgSdk not init succ");
                return false;
            }

            if (loginChecker == null) {
                loginChecker = new CgLoginChecker();
            }
            boolean result = loginChecker.supports(loginMode);
            YsdkLogger.info(YSDK_CG_LOGIN, "loginWith finish isSupportCgLogin= " + result);
            return result;
        } catch (UnsatisfiedLinkError | NoSuchMethodError | Exception e) {
            LoginDebugLog.logWarn("loginWith " + e.getMessage());
            return false;
        }
    }
}
