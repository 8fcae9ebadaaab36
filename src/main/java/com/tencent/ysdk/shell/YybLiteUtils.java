package com.tencent.ysdk.shell;

import com.tencent.ysdk.shell.framework.SdkContext;

/**
 * Version of the lite app store, "" when it is not installed.
 */
public class YybLiteUtils {
    private static final String PACKAGE = "com.tencent.android.qqdownloader.lite";

    public static String getVersion() {
        try {
            // A missing package, or a call before init while the context is still null, falls into
            // the catch and gives "".
            return SdkContext.getInstance().getContext().getPackageManager().getPackageInfo(PACKAGE, 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
