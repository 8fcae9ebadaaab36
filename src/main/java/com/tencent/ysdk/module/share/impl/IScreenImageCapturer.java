package com.tencent.ysdk.module.share.impl;

import android.graphics.Bitmap;

/**
 * The game's screen capture, used by captureScreen.
 */
public interface IScreenImageCapturer {
    /**
     * Called by captureScreen for the current screen.
     */
    Bitmap captureImage();
}
