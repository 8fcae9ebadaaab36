/*
 * Each level method passes its priority to log and uses the tag "YSDK" when none is given. log
 * turns a Throwable into its full stack trace and anything else into String.valueOf, so a null
 * message prints "null".
 */
package com.tencent.ysdk.shell;

import android.util.Log;

/**
 * The SDK's log: tag and message to logcat; a Throwable message is logged with its stack.
 */
public class YsdkLogger {
    private static final String TAG = "YSDK";

    public static void debug(String tag, Object msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void info(Object msg) {
        log(Log.INFO, TAG, msg);
    }

    public static void info(String tag, Object msg) {
        log(Log.INFO, tag, msg);
    }

    public static void warn(Object msg) {
        log(Log.WARN, TAG, msg);
    }

    public static void warn(String tag, Object msg) {
        log(Log.WARN, tag, msg);
    }

    public static void error(Object msg) {
        log(Log.ERROR, TAG, msg);
    }

    public static void error(String tag, Object msg) {
        log(Log.ERROR, tag, msg);
    }

    private static void log(int priority, String tag, Object msg) {
        String text = msg instanceof Throwable ? Log.getStackTraceString((Throwable) msg) : String.valueOf(msg);
        Log.println(priority, tag, text);
    }
}
