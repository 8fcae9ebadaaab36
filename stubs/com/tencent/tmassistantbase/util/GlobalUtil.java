// Stand-in for the app store SDK's global holder: the application context and device facts.
package com.tencent.tmassistantbase.util;

import android.content.Context;
import android.os.Build;

public class GlobalUtil {
    private static final GlobalUtil instance = new GlobalUtil();
    private Context context;

    public static GlobalUtil getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }
}
