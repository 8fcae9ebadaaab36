package com.tencent.ysdk.module.launchgift;

/**
 * The launch-gift API handed to the game.
 */
public interface ILaunchGiftApi {
}
