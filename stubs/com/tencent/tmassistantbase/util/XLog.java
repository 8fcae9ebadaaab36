// Stand-in for the app store SDK's logger: Android log lines, switchable.
package com.tencent.tmassistantbase.util;

import android.util.Log;

public class XLog {
    public static boolean enabled = true;

    public static void i(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }
}
