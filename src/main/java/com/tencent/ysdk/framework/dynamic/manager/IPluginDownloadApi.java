package com.tencent.ysdk.framework.dynamic.manager;

/**
 * The plugin-download API handed to the game.
 */
public interface IPluginDownloadApi {
}
