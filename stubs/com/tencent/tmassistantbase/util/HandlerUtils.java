// Stand-in for the app store SDK's handler holder: one background thread for its work.
package com.tencent.tmassistantbase.util;

import android.os.Handler;
import android.os.HandlerThread;

public class HandlerUtils {
    private static Handler defaultHandler;

    public static synchronized Handler getDefaulHandler() {
        if (defaultHandler == null) {
            HandlerThread thread = new HandlerThread("tmassistant-default");
            thread.start();
            defaultHandler = new Handler(thread.getLooper());
        }
        return defaultHandler;
    }
}
