package com.tencent.ysdk.module.immersiveicon;

/**
 * The game's handle on the immersive icon.
 */
public interface IImmersiveIconApi {
}
