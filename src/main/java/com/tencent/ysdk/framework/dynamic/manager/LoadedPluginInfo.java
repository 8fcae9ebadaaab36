package com.tencent.ysdk.framework.dynamic.manager;

/**
 * The SDK plugin the host loaded, as passed to init.
 */
public class LoadedPluginInfo {
    /**
     * PluginManager also reports 0 when no plugin is set.
     */
    public final int version;

    public LoadedPluginInfo(int version) {
        this.version = version;
    }
}
