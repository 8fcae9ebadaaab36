package com.tencent.ysdk.shell;

/**
 * Start-up checks: a problem is logged and reported, never thrown.
 */
public class BaseChecker {
    /**
     * Reports the problem instead of throwing, so start-up continues past a failed check.
     */
    protected static void reportError(String msg) {
        YsdkLogger.error("YSDK_CHECK", msg);
        ErrorReporter.reportEvent("YSDK_Startup_Check", 1, msg, null, System.currentTimeMillis(), false);
    }
}
