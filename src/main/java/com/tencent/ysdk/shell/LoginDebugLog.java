package com.tencent.ysdk.shell;

/**
 * Login trace under one tag, so a whole login can be followed in logcat.
 */
public class LoginDebugLog {
    /**
     * Filter logcat on this tag to follow one login from start to end.
     */
    private static final String TAG = "YSDK_LOGIN_DEBUG";

    public static void log(String msg) {
        YsdkLogger.info(TAG, msg);
    }

    public static void logWarn(String msg) {
        YsdkLogger.warn(TAG, msg);
    }

    public static void logError(String msg) {
        YsdkLogger.error(TAG, msg);
    }
}
