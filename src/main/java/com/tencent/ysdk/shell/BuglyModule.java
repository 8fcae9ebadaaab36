/*
 * Sets up Bugly crash reporting when the module is initialised, unless the YSDK_BUGLY_SWITCH
 * config turns it off. onInit builds a user strategy with the SDK version and channel, installs a
 * crash callback, and starts reporting under the open app id. It then tags later reports with the
 * logged-in user's open id and records the SDK version in shared preferences. At crash time the
 * callback logs the crash and collects extra text and bytes, from a listener set through
 * setBuglyListener if present, otherwise from BuglyNative.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.bugly.opengame.crashreport.CrashReport;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.SdkContext;

import java.util.HashMap;
import java.util.Map;

public class BuglyModule extends BaseModule implements BuglyController {

    private BuglyListener buglyListener = null;
    public BuglyModule() {
        moduleName = "bugly";
    }

    @Override
    public void onInit() {
        super.onInit();
        // A missing switch counts as on; when it is off, none of the reporting, login listener or
        // preference setup below runs.
        if(!ConfigReader.getBoolean("YSDK_BUGLY_SWITCH", true)){
            YsdkLogger.warn("YSDK_BUGLY", "bugly module is closed!");
            return;
        }

        //Bugly的自定义型号
        if(!TextUtils.isEmpty(DeviceInfoUtil.getDeviceModel())){
            CrashReport.setDeviceModel(SdkContext.getInstance().getApplication(), DeviceInfoUtil.getDeviceModel());
        }
        // 自定义策略
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(SdkContext.getInstance().getApplication());
        strategy.setAppPackageName("com.tencent.ysdk");
        strategy.setAppVersion(SdkContext.getInstance().getVersion());
        strategy.setAppChannel(SdkContext.getInstance().getChannel());
        strategy.setAppReportDelay(5 * 1000); // 上报延迟5秒
        strategy.setCrashHandleCallback((new CrashReport.CrashHandleCallback() {
            // Synchronized on the anonymous callback object, so crashes reported from several
            // threads are handled one at a time.
            @Override
            public synchronized Map onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
                logCrashInfo(crashType, errorType, errorMessage, errorStack);

                //原bugly中的Map
                Map map = super.onCrashHandleStart(crashType, errorType, errorMessage, errorStack);
                //若原bugly中Map为空，则自己建一个Map
                if(map == null) {
                    map = new HashMap();
                }
                // extmsg以文本key:value形式添加进Map中
                map.put("ysdkver", SdkContext.getInstance().getVersion());
                map.put("extmsg", getCrashExtMessage());
                return map;
            }

            // Separate hook for binary extra data; it logs the same crash details again, so when
            // both hooks run for one crash the log lines appear twice.
            @Override
            public synchronized byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
                logCrashInfo(crashType, errorType, errorMessage, errorStack);
                return getCrashExtData();
            }
        }));

        String openAppId = SdkContext.getInstance().getOpenAppId();
        CrashReport.initCrashReport(SdkContext.getInstance().getApplication(), openAppId, false,strategy);

        // Every login notification replaces the Bugly user id, so reports after a change of
        // account carry the newest open id.
        UserApi.addInnerListener(new InnerUserListener() {
            @Override
            public void OnLoginNotify(UserLoginRet userLoginRet) {
                CrashReport.setUserId(userLoginRet.open_id);
            }
        });
        // Hands the preference write to TaskExecutor instead of doing it inline; it stores the SDK
        // version in BuglySdkInfos under a fixed numeric key, and commit writes synchronously on
        // whichever thread runs it.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                SharedPreferences whiteList = SdkContext.getInstance().getApplication().getSharedPreferences("BuglySdkInfos", Context.MODE_PRIVATE);
                SharedPreferences.Editor whiteListEditor = whiteList.edit();
                whiteListEditor.putString("900016566", SdkContext.getInstance().getVersion());
                whiteListEditor.commit();
            }
        });
    }

    /**
     * Turns the crash type code into a label for the log: 0 JAVA_CRASH, 1 JAVA_CATCH, 2
     * JAVA_NATIVE, 3 JAVA_U3D, anything else unknown; for example type 2 logs "Crash Happen Type:2
     * TypeName:JAVA_NATIVE".
     */
    private void logCrashInfo(int crashType, String errorType, String errorMessage, String errorStack){
		String typeName;
		switch (crashType) {
			case 0:
				typeName = "JAVA_CRASH";
                break;
            case 1:
                typeName = "JAVA_CATCH";
                break;
            case 2:
                typeName = "JAVA_NATIVE";
                break;
            case 3:
                typeName = "JAVA_U3D";
                break;
            default:
                typeName = "unknown";
		}

        YsdkLogger.warn("YSDK_BUGLY", "Crash Happen Type:" + crashType + " TypeName:" + typeName);
	    YsdkLogger.warn("YSDK_BUGLY", "errorType:" + errorType);
	    YsdkLogger.warn("YSDK_BUGLY", "errorMessage:" + errorMessage);
	    YsdkLogger.warn("YSDK_BUGLY", "errorStack:" + errorStack);
    }

    /**
     * A listener set by the game takes precedence. Without one, the native library is asked, and
     * if its native method is not linked the UnsatisfiedLinkError is caught and an empty payload
     * is returned, so a missing native link does not break the crash callback.
     */
    private byte[] getCrashExtData() {
        YsdkLogger.info("YSDK_DOCTOR", "OK-OnCrashExtDataNotify");
        if (buglyListener != null) {
            YsdkLogger.info("YSDK_BUGLY", "mBuglyListener.OnCrashExtDataNotify");
            return buglyListener.OnCrashExtDataNotify();
        } else {
            try {
                YsdkLogger.info("YSDK_BUGLY", "BuglyNativeListener.OnCrashExtDataNotify");
                return BuglyNative.getExtData();
            } catch (UnsatisfiedLinkError unsatisfiedLinkError) {
                byte[] data = "".getBytes();
                YsdkLogger.warn("YSDK_DOCTOR", "ERROR-BuglyListener not set");
                return data;
            }
        }
    }

    /**
     * Same precedence as getCrashExtData: the listener, then BuglyNative, then an empty string
     * when the native method is not linked.
     */
    private String getCrashExtMessage() {
        YsdkLogger.info("YSDK_DOCTOR", "OK-OnCrashExtMessageNotify");
        if (buglyListener != null) {
            YsdkLogger.info("YSDK_BUGLY", "mBuglyListener.OnCrashExtMessageNotify");
            return buglyListener.OnCrashExtMessageNotify();
        } else {
            try {
                YsdkLogger.info("YSDK_BUGLY", "BuglyNativeListener.OnCrashExtMessageNotify");
                return BuglyNative.getExtMessage();
            } catch (UnsatisfiedLinkError unsatisfiedLinkError) {
                YsdkLogger.warn("YSDK_DOCTOR", "ERROR-BuglyListener not set");
                return "";
            }
        }
    }

    @Override
    public void setBuglyListener(BuglyListener listener) {
        YsdkLogger.info("YSDK_DOCTOR", "OK-setBuglyListener");
        this.buglyListener = listener;
    }

}
