package com.tencent.ysdk.shell;

/**
 * What the speed-test page asks of the menu when its acceleration buttons are used.
 */
public interface AccelerateListener {
    /**
     * Returns STARTED, or the reason acceleration could not start.
     */
    AccelerateResult startAccelerate();

    void onAcceleratedClick();

    void onRetest();
}
