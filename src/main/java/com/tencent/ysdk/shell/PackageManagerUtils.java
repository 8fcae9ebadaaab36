package com.tencent.ysdk.shell;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageManagerUtils {
    /**
     * The package manager of the context, or null when there is no context.
     */
    public static PackageManager getPackageManager(Context context) {
        return context == null ? null : context.getPackageManager();
    }
}
