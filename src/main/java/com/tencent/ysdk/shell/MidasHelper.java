package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;

import java.util.Locale;

/**
 * Names of the login platforms as the pay and login requests send them.
 */
public class MidasHelper {
    public static String getPlatformName(ePlatform platform) {
        // Locale.ROOT keeps a device locale such as Turkish from changing the letters.
        return platform.name().toLowerCase(Locale.ROOT);
    }
}
