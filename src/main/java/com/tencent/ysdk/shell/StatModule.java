/*
 * Statistics module that sets up the Qimei device-ID SDK and Beacon event reporting, then sends
 * events to Beacon. init reads app, channel and switch settings from SdkContext and ConfigReader.
 * It then configures two Qimei instances, one under a fixed key and one under the app ID, with
 * device collection turned off. Only when the beacon switch is on does it load native libraries,
 * start BeaconReport and register a login listener. After a successful login that listener pushes
 * Android ID and model into both Qimei instances and sets the Beacon user ID. Each event is
 * reported twice, to the app's key and to the fixed key.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.ydk.qimei.sdk.QimeiSDK;
import com.tencent.ydkbeacon.event.UserAction;
import com.tencent.ydkbeacon.event.open.BeaconConfig;
import com.tencent.ydkbeacon.event.open.BeaconEvent;
import com.tencent.ydkbeacon.event.open.BeaconReport;
import com.tencent.ydkbeacon.event.open.EventResult;
import com.tencent.ydkbeacon.event.open.EventType;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.SdkContext;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class StatModule extends BaseModule implements ErrorCategory {
    private Context context = null;
    private String appId = null;
    private String channelId = null;

    /**
     * Stays true until init reads YSDK_BEACON_SWITCH; while false, reportEvent returns false
     * without calling Beacon.
     */
    private boolean beaconEnabled = true;

    public StatModule() {
        this.moduleName = "stat";
    }

    /**
     * Each library is tried through SdkContext first; an UnsatisfiedLinkError is logged, and
     * NativeLibLoader then loads the same name instead.
     */
    private void loadNativeLibs() {
        YsdkLogger.debug("YSDK.SModule", "versionName = " + SdkContext.getInstance().getVersionName());

        try {
            SdkContext.getInstance().loadLibrary("ydkqmp");
        } catch (UnsatisfiedLinkError unsatisfiedLinkError) {
            YsdkLogger.error("YSDK.SModule", unsatisfiedLinkError);
            NativeLibLoader.loadLibrary("ydkqmp");
        }

        try {
            SdkContext.getInstance().loadLibrary("ydkbeaconid");
        } catch (UnsatisfiedLinkError unsatisfiedLinkError) {
            YsdkLogger.error("YSDK.SModule", unsatisfiedLinkError);
            NativeLibLoader.loadLibrary("ydkbeaconid");
        }
    }

    /**
     * Called after a successful login. The fixed-key instance gets the raw Android ID, while
     * Beacon and the app-ID instance get the value from getAndroidId; all three Qimei settings
     * also carry the device model.
     */
    private void initQimeiIds() {
        QimeiSDK.getInstance("BEACON_APP_KEY_PLACEHOLDER").getStrategy()
                .setAndroidId(DeviceInfoUtil.getRawAndroidId(SdkContext.getInstance().getContext()))
                .setBuildModel(DeviceInfoUtil.getDeviceModel());
        BeaconReport.getInstance().setAndroidID(DeviceInfoUtil.getAndroidId(SdkContext.getInstance().getContext()));
        QimeiSDK.getInstance(appId).getStrategy()
                .setAndroidId(DeviceInfoUtil.getAndroidId(SdkContext.getInstance().getContext()))
                .setBuildModel(DeviceInfoUtil.getDeviceModel());
    }

    /**
     * Requires appId to be set, so init assigns it before calling this. For each Qimei instance
     * the strategy is configured before init: every listed identifier source is disabled, and the
     * saved Android ID and model are set only when a saved ID exists.
     */
    private void initSdkConfig() {
        BeaconReport.getInstance().setCollectProcessInfo(false);
        if (!TextUtils.isEmpty(DeviceInfoUtil.getSavedAndroidId(SdkContext.getInstance().getContext()))) {
            BeaconReport.getInstance().setAndroidID(DeviceInfoUtil.getSavedAndroidId(SdkContext.getInstance().getContext()));
        }
        BeaconReport.getInstance().setModel(DeviceInfoUtil.getDeviceModel());

        QimeiSDK.getInstance("BEACON_APP_KEY_PLACEHOLDER")
                .getStrategy()
                .enableOAID(false)
                .enableIMEI(false)
                .enableIMSI(false)
                .enableAndroidId(false)
                .enableMAC(false)
                .enableCid(false)
                .enableProcessInfo(false)
                .enableBuildModel(false);

        if (!TextUtils.isEmpty(DeviceInfoUtil.getSavedAndroidId(SdkContext.getInstance().getContext()))) {
            QimeiSDK.getInstance("BEACON_APP_KEY_PLACEHOLDER").getStrategy()
                    .setAndroidId(DeviceInfoUtil.getSavedAndroidId(SdkContext.getInstance().getContext()))
                    .setBuildModel(DeviceInfoUtil.getDeviceModel());
        }

        // The fixed-key instance is initialised before the app-ID instance is configured; the same
        // disable-then-init order repeats below for appId.
        QimeiSDK.getInstance("BEACON_APP_KEY_PLACEHOLDER")
                .setAppVersion(SdkContext.getInstance().getVersionName())
                .init(SdkContext.getInstance().getContext());

        QimeiSDK.getInstance(appId).getStrategy().enableOAID(false)
                .enableIMEI(false)
                .enableIMSI(false)
                .enableAndroidId(false)
                .enableMAC(false)
                .enableCid(false)
                .enableProcessInfo(false)
                .enableBuildModel(false);
        if (!TextUtils.isEmpty(DeviceInfoUtil.getSavedAndroidId(SdkContext.getInstance().getContext()))) {
            BeaconReport.getInstance().setAndroidID(DeviceInfoUtil.getSavedAndroidId(SdkContext.getInstance().getContext()));
            QimeiSDK.getInstance(appId).getStrategy()
                    .setAndroidId(DeviceInfoUtil.getSavedAndroidId(SdkContext.getInstance().getContext()))
                    .setBuildModel(DeviceInfoUtil.getDeviceModel());
        }

        QimeiSDK.getInstance(appId)
                .setAppVersion(SdkContext.getInstance().getVersionName())
                .init(SdkContext.getInstance().getContext());

    }

    @Override
    public void init() {
        // Base init runs first, then context, app ID and channel are captured for use by
        // initSdkConfig and BeaconReport.start.
        super.init();

        this.context = SdkContext.getInstance().getContext();
        this.appId = SdkContext.getInstance().getAppId();
        this.channelId = SdkContext.getInstance().getChannelId();
        // A missing config entry defaults to enabled.
        beaconEnabled = ConfigReader.getBoolean("YSDK_BEACON_SWITCH", true);
        // Runs even when the switch is off, so both Qimei instances are still initialised with
        // collection disabled.
        initSdkConfig();
        if (!beaconEnabled) {
            YsdkLogger.info("YSDK.SModule", "stat module is closed!");
            return;
        }
        // NativeLibLoader is initialised before loadNativeLibs, whose fallback path calls it.
        NativeLibLoader.init();
        loadNativeLibs();
        BeaconReport.getInstance().setLogAble(SdkContext.getInstance().isDebug());
        BeaconReport.getInstance().setAppVersion(SdkContext.getInstance().getVersionName());
        BeaconReport.getInstance().setChannelID(channelId);
        BeaconConfig config = new BeaconConfig.Builder().build();
        // The setters above run before start, so logging, version and channel are already applied
        // when Beacon starts.
        BeaconReport.getInstance().start(context, appId, config);
        // The listener is only registered when the switch is on, so initQimeiIds and setUserID
        // never run with Beacon disabled.
        UserApi.addInnerListener(new LoginNotifyListener());
    }

    private class LoginNotifyListener implements InnerUserListener {
        @Override
        public void OnLoginNotify(UserLoginRet userLoginRet) {
            if (null != userLoginRet) {
                // Only ret == 0 counts as success; any other code just logs, and a null result is
                // ignored.
                if (userLoginRet.ret == 0) {
                    if (beaconEnabled) {
                        initQimeiIds();
                    }
                    // Set regardless of beaconEnabled, though the listener exists only when the
                    // switch was true at init.
                    UserAction.setUserID(userLoginRet.open_id);
                } else {
                    YsdkLogger.info("YSDK.SModule", "beacon module is closed!");
                }
            }
        }

    }

    @Override
    public String getExtraInfo() {
        return "";
    }

    @Override
    public boolean reportSimpleEvent(String eventName, Map params, boolean isSuccessful) {
        // Uses -1 for time and elapsed, no extra map, and itemized reporting.
        return reportEvent(eventName, isSuccessful, -1, -1, params, null, true);
    }

    @Override
    public boolean reportEvent(String eventName, boolean eventSucceed, long time, long elapsed,
                               Map params, Map adv, boolean itemizedReport) {
        if (beaconEnabled) {
            return reportEventInternal(eventName, eventSucceed, time, elapsed, params, adv, itemizedReport);
        }
        YsdkLogger.info("YSDK.SModule", "beacon module is closed!");
        return false;
    }


    private boolean reportEventInternal(String eventName, boolean eventSucceed, long time,
                                        long elapsed, Map params, Map adv, boolean itemizedReport) {
        try {
            // Debug logging only. An exception here, such as a non-String key or value, or the
            // null params reaching toString, is printed and reporting still goes ahead.
            if (SdkContext.getInstance().isDebug()) {
                StringBuilder sb = new StringBuilder();
                sb.append("eventName:" + eventName);
                sb.append(";elapse:" + time);

                if (params != null) {
                    Set<Map.Entry> entries = params.entrySet();
                    Iterator it = entries.iterator();
                    for (Map.Entry entry; it.hasNext(); ) {
                        entry = (Map.Entry) it.next();
                        sb.append(";Key = " + ((String) entry.getKey()) + ", Value = " + ((String) entry.getValue()));
                    }
                }
                YsdkLogger.debug("YSDK.SModule", sb.toString());
                YsdkLogger.debug("YSDK.SModule", "reportEvent: commonparams " + params.toString());
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // Event for the default app key given at start. eventName must not be null, because the
        // second event calls replace on it. Example for the second code: "YSDK_ysdkPay" becomes
        // "ysdkPay" after the first replace and "Pay" after the second.
        BeaconEvent event = BeaconEvent.builder()
                .withIsSucceed(eventSucceed)
                .withCode(eventName)
                .withType(EventType.REALTIME)
                .withParams(params)
                .build();
        // Second copy goes to the SDK's own Beacon app key, with the YSDK prefixes stripped from the code
        BeaconEvent eventSelf = BeaconEvent.builder()
                .withIsSucceed(eventSucceed)
                .withAppKey("BEACON_APP_KEY_PLACEHOLDER")
                .withCode(eventName.replace("YSDK_", "").replace("ysdk", ""))
                .withType(EventType.REALTIME)
                .withParams(params)
                .build();
        // Only the first event's result decides the return value; the outcome of the second report
        // is ignored.
        EventResult result = BeaconReport.getInstance().report(event);
        BeaconReport.getInstance().report(eventSelf);
        return result.isSuccess();
    }

}
