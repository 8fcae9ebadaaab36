// Stand-in for the crash-report SDK: initCrashReport installs an uncaught-exception handler that asks
// the strategy's callback for its extra map and data, keeps that report, then hands the crash on to
// the handler that was there before.
package com.tencent.bugly.opengame.crashreport;

import android.content.Context;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

public class CrashReport {
    public static String appId;
    public static String userId;
    public static String deviceModel;
    public static UserStrategy strategy;
    /** The last crash handled: its type, message, stack, the callback's map and extra data. */
    public static Map<String, Object> lastCrash;

    public static void setDeviceModel(Context context, String model) {
        deviceModel = model;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void initCrashReport(Context context, String id, boolean debug, UserStrategy userStrategy) {
        appId = id;
        strategy = userStrategy;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                handleCrash(e);
                if (previous != null) {
                    previous.uncaughtException(thread, e);
                }
            }
        });
    }

    private static void handleCrash(Throwable e) {
        StringWriter stack = new StringWriter();
        e.printStackTrace(new PrintWriter(stack));
        Map<String, Object> crash = new HashMap<>();
        crash.put("type", e.getClass().getName());
        crash.put("message", e.getMessage());
        crash.put("stack", stack.toString());
        crash.put("userId", userId);
        CrashHandleCallback callback = strategy == null ? null : strategy.callback;
        if (callback != null) {
            crash.put("map", callback.onCrashHandleStart(0, e.getClass().getName(), e.getMessage(), stack.toString()));
            crash.put("data", callback.onCrashHandleStart2GetExtraDatas(0, e.getClass().getName(), e.getMessage(), stack.toString()));
        }
        lastCrash = crash;
        // Unlike the real crash-report SDK, which uploads each report to its service, this stub
        // only logs the report and keeps it in lastCrash.
        Log.e("CrashReport", "crash of " + appId + ": " + crash);
    }

    public static class UserStrategy {
        public String packageName;
        public String version;
        public String channel;
        public long reportDelay;
        CrashHandleCallback callback;

        public UserStrategy(Context context) {
            packageName = context.getPackageName();
        }

        public void setAppPackageName(String name) {
            packageName = name;
        }

        public void setAppVersion(String version) {
            this.version = version;
        }

        public void setAppChannel(String channel) {
            this.channel = channel;
        }

        public void setAppReportDelay(long delay) {
            reportDelay = delay;
        }

        public void setCrashHandleCallback(CrashHandleCallback callback) {
            this.callback = callback;
        }
    }

    public static class CrashHandleCallback {
        /** The map of key-value pairs sent with the crash; none by default. */
        public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
            return null;
        }

        public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
            return null;
        }
    }
}
