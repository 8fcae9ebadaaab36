package com.tencent.ysdk.api;

import com.tencent.ysdk.shell.framework.YSDKInnerApi;

/**
 * The game-facing entry point; it forwards to YSDKInnerApi.
 */
public class YSDKApi {
    /**
     * Does nothing itself; the work is YSDKInnerApi's.
     */
    public static void logout() {
        YSDKInnerApi.logout();
    }
}
