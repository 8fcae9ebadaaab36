/*
 * Holds the single, eagerly created launch-gift API object, which callers reach through
 * getInstance.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.launchgift.ILaunchGiftApi;

/**
 * The SDK's one launch-gift API.
 */
public class LaunchGiftManager implements ILaunchGiftApi {
    private static final LaunchGiftManager INSTANCE = new LaunchGiftManager();

    public static LaunchGiftManager getInstance() {
        return INSTANCE;
    }
}
