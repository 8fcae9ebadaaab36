/*
 * Turns SDK events, login results and caught throwables into string maps and sends them to the
 * stat module's reportEvent. Every public path ends in report, which looks up the "stat" module on
 * each call and drops the event when the module is missing or is not an ErrorCategory. Parameters
 * are copied first, so the caller's map is never changed. The fixed keys added after the copy
 * replace any caller entries of the same name.
 */
package com.tencent.ysdk.shell;

import android.os.Build;
import android.util.Log;

import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds report events (name, code, message, platform and open id, params, time) and hands them to
 * the `stat` module. Without the module nothing is sent.
 */
public class ErrorReporter {

    /**
     * Short form that uses the Default action and an empty module name.
     */
    public static void reportEvent(String event, int code, String msg, Map params, long time, boolean succeed) {
        reportEvent(event, code, msg, params, time, succeed, ActionType.Default, "");
    }

    /**
     * Tags the event with the platform and open id of the current login record.
     */
    public static void reportEvent(String event, int code, String msg, Map params, long time, boolean succeed,
                                   ActionType action, String module) {
        Map reportParams = copy(params);
        reportParams.put("action", action.name());
        reportParams.put("module", module);
        // The login record is read on each call, so the platform and open id are those of the
        // record at the moment of reporting.
        UserLoginRet record = UserApi.getInstance().getLoginRecord();
        report(event, code, msg, record.platform, record.open_id, reportParams, time, succeed);
    }

    /**
     * A login result, reported under YSDK_User_Login.
     */
    public static void report(int ret, String msg, int platform, String openId, Map extra, long time, boolean succeed,
                              ReportMode mode, String module) {
        Map reportParams = copy(extra);
        reportParams.put("mode", mode.name());
        reportParams.put("module", module);
        report("YSDK_User_Login", ret, msg, platform, openId, reportParams, time, succeed);
    }

    public static void report(String event, int code, String msg, int platform, String openId, Map params, long time,
                              boolean succeed) {
        ErrorCategory stat = getStat();
        if (stat != null) {
            // Elapsed time is sent as -1, with no adv map and itemized reporting on. The map from
            // build adds code, msg, platform, openid and time.
            stat.reportEvent(event, succeed, time, -1, build(code, msg, platform, openId, params, time), null, true);
        }
    }

    public static void reportApiEventWithDeviceInfo(String event, int code, String msg, Map params) {
        Map reportParams = copy(params);
        // Adds brand, model, OS release and the Qimei36 id. The event counts as a success only
        // when code is 0, and its time is now.
        reportParams.put("brand", Build.BRAND);
        reportParams.put("model", DeviceInfoUtil.getDeviceModel());
        reportParams.put("osVersion", Build.VERSION.RELEASE);
        reportParams.put("qimei36", DeviceInfoUtil.getQImei36());
        reportEvent(event, code, msg, reportParams, System.currentTimeMillis(), code == 0);
    }

    public static void reportStatError(Map params, Throwable t) {
        reportThrowable("YSDK_Stat_Error", params, t);
    }

    /**
     * A null event name reports under YSDK_Exception.
     */
    public static void reportException(String event, Throwable t) {
        reportThrowable(event == null ? "YSDK_Exception" : event, null, t);
    }

    private static void reportThrowable(String event, Map params, Throwable t) {
        Map reportParams = copy(params);
        reportParams.put("stack", Log.getStackTraceString(t));
        // Throwables are reported with code -1 and as failures. msg is the throwable's toString,
        // and the full stack goes under "stack".
        reportEvent(event, -1, String.valueOf(t), reportParams, System.currentTimeMillis(), false);
    }

    static ErrorCategory getStat() {
        BaseModule module = ModuleManager.getInstance().getModule("stat");
        // The instanceof check also yields null when no module is registered under "stat".
        return module instanceof ErrorCategory ? (ErrorCategory) module : null;
    }

    static Map<String, String> build(int code, String msg, int platform, String openId, Map params, long time) {
        Map<String, String> reportParams = copy(params);
        reportParams.put("code", String.valueOf(code));
        reportParams.put("msg", msg);
        reportParams.put("platform", String.valueOf(platform));
        reportParams.put("openid", openId);
        reportParams.put("time", String.valueOf(time));
        return reportParams;
    }

    /**
     * Keys and values go through String.valueOf, so a null value becomes the text "null" and an
     * Integer 5 becomes "5". A null map gives an empty one.
     */
    private static Map<String, String> copy(Map params) {
        Map<String, String> copied = new HashMap<>();
        if (params != null) {
            for (Object key : params.keySet()) {
                copied.put(String.valueOf(key), String.valueOf(params.get(key)));
            }
        }
        return copied;
    }
}
