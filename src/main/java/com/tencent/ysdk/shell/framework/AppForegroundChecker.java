package com.tencent.ysdk.shell.framework;

/**
 * Whether the game is in front: its current activity is resumed.
 */
public class AppForegroundChecker {

    public static boolean isForeground() {
        SdkContext context = SdkContext.getInstance();
        // False before the first activity is created, after the current one is destroyed, and
        // while it is paused.
        return context.getCurrentActivity() != null && context.isForeground(context.getCurrentActivity());
    }
}
