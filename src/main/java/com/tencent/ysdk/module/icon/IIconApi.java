package com.tencent.ysdk.module.icon;

/**
 * The game's handle on the floating icon.
 */
public interface IIconApi {
}
