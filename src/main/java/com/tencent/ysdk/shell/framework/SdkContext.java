/*
 * Holds the SDK's process-wide state in one lazily made instance: the application given to init,
 * the current activity and whether it is resumed, flags the game sets, and a background looper
 * made on first use. init must come first, because application stays null until it runs and every
 * getter that reaches the PackageManager goes through it. The activity callbacks keep
 * currentActivity and resumed up to date, and isForeground and getScreenDirection read them. The
 * ids come from ConfigReader with fixed fallbacks, and several methods are plain aliases of
 * another, such as getContext, getChannelId, getOpenAppId and isDebug.
 */
package com.tencent.ysdk.shell.framework;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.HandlerThread;
import android.os.Looper;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.dynamic.manager.LoadedPluginInfo;
import com.tencent.ysdk.framework.dynamic.manager.PluginManager;
import com.tencent.ysdk.shell.CloudSettingManager;
import com.tencent.ysdk.shell.ConfigReader;
import com.tencent.ysdk.shell.ModuleManager;
import com.tencent.ysdk.shell.StartupChecker;
import com.tencent.ysdk.shell.StringUtil;
import com.tencent.ysdk.shell.UserApi;
import com.tencent.ysdk.shell.YsdkLogger;
import com.tencent.ysdk.shell.framework.selfupdate.SelfUpdateManager;

import java.util.UUID;

/**
 * The SDK's process-wide state: the host application, the current activity, the ids from
 * ysdkconf.ini, and the loopers. init starts the modules; the lifecycle calls reach them.
 */
public class SdkContext {
    public static final String SDK_VERSION = "1.0.0";
    /**
     * getChannel returns this when ConfigReader has no YSDK_CHANNEL value, and isRegChannelInvalid
     * treats a registration channel equal to it the same as an empty one.
     */
    private static final String DEFAULT_CHANNEL = "00000000";
    /**
     * volatile makes the double-checked locking in getInstance sound: a thread that sees a
     * non-null instance also sees it fully constructed.
     */
    private static volatile SdkContext instance;

    /**
     * Null until init. init refuses a second call once this is set, and isDebugVersion answers
     * false while it is null.
     */
    private Application application;
    /**
     * Set by onCreate, onResume and setCurrentActivity, and cleared only by onDestroy of this same
     * activity.
     */
    private Activity currentActivity;
    /**
     * One flag for the whole process, true from onResume until onPause, so isForeground also has
     * to compare the activity.
     */
    private boolean resumed;
    private String mainActivity = "";
    private boolean autoLoginByYSDK;
    private boolean sensitivePermissionSwitch = true;
    /**
     * Made and started by the first getLooper call with a non-zero index, then shared by all such
     * calls.
     */
    private HandlerThread backgroundThread;
    /**
     * One random id per SdkContext, and so per process, since getInstance makes only one.
     */
    private final String sessionId = UUID.randomUUID().toString();

    public enum ScreenDirection {
        PORTRAIT(1), LANDSCAPE(2);

        private final int value;

        ScreenDirection(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * The first check skips the lock once the instance exists. The second check, inside the lock,
     * stops two threads that both saw null from making two instances.
     */
    public static SdkContext getInstance() {
        if (instance == null) {
            synchronized (SdkContext.class) {
                if (instance == null) {
                    instance = new SdkContext();
                }
            }
        }
        return instance;
    }

    /**
     * Starts the modules once; a second call only logs.
     */
    public synchronized void init(Application application, LoadedPluginInfo pluginInfo) {
        // A second call is ignored even with another application or plugin info, so the first
        // call's values stay.
        if (this.application != null) {
            YsdkLogger.warn("YSDK", "init again");
            return;
        }
        // Assigned before the modules start, so getContext already returns the application while
        // the calls below run.
        this.application = application;
        PluginManager.getInstance().setLoadedPluginInfo(pluginInfo);
        ModuleManager.getInstance().init();
        StartupChecker.runChecks();
        // Called only to make the tracker exist; the returned instance is not kept here.
        ActivityShowTracker.getInstance();
    }

    public Application getApplication() {
        return application;
    }

    public Context getContext() {
        return application;
    }

    public Context getApplicationContext() {
        return application;
    }

    public Activity getActivity() {
        return currentActivity;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public String getMainActivity() {
        return mainActivity;
    }

    public void setMainActivity(String mainActivity) {
        this.mainActivity = mainActivity;
    }

    public boolean isAutoLoginByYSDK() {
        return autoLoginByYSDK;
    }

    public void setAutoLoginByYSDK(boolean autoLoginByYSDK) {
        this.autoLoginByYSDK = autoLoginByYSDK;
    }

    public void setSensitivePermissionSwitchStatus(boolean check) {
        sensitivePermissionSwitch = check;
    }

    /**
     * 0 is the main looper; any other index is the SDK's one background thread.
     */
    public synchronized Looper getLooper(int index) {
        // For example, getLooper(0) gives the main looper, while getLooper(1) and getLooper(5)
        // both give the one background looper.
        if (index == 0) {
            return Looper.getMainLooper();
        }
        if (backgroundThread == null) {
            backgroundThread = new HandlerThread("YSDK-background");
            backgroundThread.start();
        }
        // HandlerThread.getLooper waits until the started thread has prepared its looper, so this
        // does not come back empty right after start.
        return backgroundThread.getLooper();
    }

    public String getVersion() {
        return SDK_VERSION;
    }

    /**
     * The game's own version name.
     */
    public String getVersionName() {
        PackageInfo info = getPackageInfo(application.getPackageName());
        // Empty when the package can't be read (getPackageInfo returns null) or when it carries no
        // version name.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public String getChannel() {
        return ConfigReader.getString("YSDK_CHANNEL", DEFAULT_CHANNEL);
    }

    public String getChannelId() {
        return getChannel();
    }

    public boolean isRegChannelInvalid(String regChannel) {
        return StringUtil.isEmpty(regChannel) || DEFAULT_CHANNEL.equals(regChannel);
    }

    public String getAppId() {
        return ConfigReader.getString("QQ_APP_ID", "");
    }

    public String getOpenAppId() {
        return getAppId();
    }

    public String getOfferId() {
        // Falls back to getAppId, which itself falls back to an empty string when QQ_APP_ID is
        // absent.
        return ConfigReader.getString("OFFER_ID", getAppId());
    }

    public String getSessionId() {
        return sessionId;
    }

    public boolean isDebugVersion() {
        // Reads the manifest's debuggable flag. It is false before init, while the application is
        // still null.
        return application != null && (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public boolean isDebug() {
        return isDebugVersion();
    }

    public boolean isDebugMode() {
        return isDebugVersion();
    }

    public ScreenDirection getScreenDirection() {
        // Prefers the activity's configuration, since it can differ from the application's; before
        // any activity is set, it uses the application.
        Context context = currentActivity != null ? currentActivity : application;
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ScreenDirection.LANDSCAPE : ScreenDirection.PORTRAIT;
    }

    public boolean isForeground(Activity activity) {
        // True only for the current activity while resumed. After onResume(a), isForeground(a) is
        // true and isForeground(b) is false; after onPause(a), both are false.
        return resumed && activity == currentActivity;
    }

    public boolean canCheckUpdate(Activity activity) {
        // A finishing activity is never offered the check, whatever SelfUpdateManager says.
        return !activity.isFinishing() && SelfUpdateManager.canSelfUpdate();
    }

    public void loadLibrary(String name) {
        System.loadLibrary(name);
    }

    public boolean isAppInstalled(ePlatform platform) {
        // Installed means the PackageManager returned info for the platform's package.
        return getPackageInfo(getPlatformPackage(platform)) != null;
    }

    public boolean isPlatformInstalled(ePlatform platform) {
        return isAppInstalled(platform);
    }

    public String getPlatformAppVersion(ePlatform platform) {
        PackageInfo info = getPackageInfo(getPlatformPackage(platform));
        return info == null ? "" : info.versionName;
    }

    /**
     * Maps a platform to its package name; any platform without a case gets the empty name.
     */
    private static String getPlatformPackage(ePlatform platform) {
        switch (platform) {
            case QQ:
                return "com.tencent.mobileqq";
            case WX:
                return "com.tencent.mm";
            case MyApp:
                return "com.tencent.android.qqdownloader";
            default:
                return "";
        }
    }

    /**
     * Any exception, including a missing package, becomes null, which callers read as not
     * installed or as an empty version.
     */
    private PackageInfo getPackageInfo(String packageName) {
        try {
            return application.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            return null;
        }
    }

    public void sendConfigRequest() {
        CloudSettingManager.getInstance().sendConfigRequest();
    }

    public void handleIntent(Intent intent) {
        UserApi.getInstance().handleIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        YsdkLogger.debug("YSDK", "onActivityResult " + requestCode + " " + resultCode);
    }

    public void onCreate(Activity activity) {
        currentActivity = activity;
    }

    /**
     * The user module hears the resume first (it may log in again), then self-update and the
     * other modules.
     */
    public void onResume(Activity activity) {
        currentActivity = activity;
        // resumed is set before the modules are told, so isForeground(activity) is already true
        // inside their onResume.
        resumed = true;
        UserApi.getInstance().onResume(activity);
        SelfUpdateManager.getInstance().onResume(activity);
        ModuleManager.getInstance().onResume();
    }

    public void onPause(Activity activity) {
        // Cleared before the modules are told, so they already see the activity as not in front.
        resumed = false;
        UserApi.getInstance().onPause(activity);
        ModuleManager.getInstance().onPause();
    }

    public void onDestroy(Activity activity) {
        // The modules hear every destroy, not only that of the current activity.
        ModuleManager.getInstance().onDestroy();
        // An older activity destroyed after a newer one became current leaves the newer one in
        // place.
        if (activity == currentActivity) {
            currentActivity = null;
        }
    }
}
