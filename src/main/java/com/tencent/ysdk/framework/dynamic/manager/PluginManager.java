package com.tencent.ysdk.framework.dynamic.manager;

/**
 * Keeps the plugin the host loaded the SDK from; version 0 when it was started without one.
 */
public class PluginManager {
    private static final PluginManager INSTANCE = new PluginManager();
    private LoadedPluginInfo loadedPluginInfo;

    public static PluginManager getInstance() {
        return INSTANCE;
    }

    public void setLoadedPluginInfo(LoadedPluginInfo info) {
        loadedPluginInfo = info;
    }

    public int getLoadedPluginVersion() {
        // With no info set, the version reads as 0, the same as a plugin of version 0.
        return loadedPluginInfo == null ? 0 : loadedPluginInfo.version;
    }
}
