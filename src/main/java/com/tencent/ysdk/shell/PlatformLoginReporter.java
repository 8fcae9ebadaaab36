package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports a login that the cloud-game host started on a platform.
 */
public class PlatformLoginReporter {

    public static void report(int ret, String isCloudEnv, ePlatform platform) {
        Map<String, String> extra = new HashMap<>();
        extra.put("isCloudEnv", isCloudEnv);
        // The event time is passed in epoch seconds, not milliseconds.
        ErrorReporter.report("YSDK_User_Login_Platform_FREELOGIN", ret, "platform login", platform.val(), "", extra,
                System.currentTimeMillis() / 1000, true);
    }
}
