package com.tencent.ysdk.module.cloud;

/**
 * The cloud settings the SDK fetched for the game.
 */
public interface ICloudSettingApi {
    /** The value of a fetched setting; null when the backend sent none under that key. */
    String getSetting(String key);
}
