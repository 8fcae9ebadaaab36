/*
 * Keeps one eagerly created instance implementing IPluginDownloadApi and hands it out through
 * getInstance; the class declares nothing else.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.dynamic.manager.IPluginDownloadApi;

/**
 * The SDK's one plugin-download API.
 */
public class PluginDownloadManager implements IPluginDownloadApi {
    private static final PluginDownloadManager INSTANCE = new PluginDownloadManager();

    public static PluginDownloadManager getInstance() {
        return INSTANCE;
    }
}
