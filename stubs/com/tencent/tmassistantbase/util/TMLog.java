// Stand-in for the app store SDK's second logger; follows XLog's switch.
package com.tencent.tmassistantbase.util;

import android.util.Log;

public class TMLog {

    public static void i(String tag, String msg) {
        XLog.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        XLog.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        if (XLog.enabled) {
            Log.e(tag, msg, t);
        }
    }
}
