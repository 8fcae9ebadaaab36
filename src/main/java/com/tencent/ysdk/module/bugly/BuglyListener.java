package com.tencent.ysdk.module.bugly;

/**
 * Set by the game: the extra message and data sent with a crash report.
 */
public interface BuglyListener {
    /**
     * Called when a crash is reported. The returned text goes with the report.
     */
    String OnCrashExtMessageNotify();

    byte[] OnCrashExtDataNotify();
}
