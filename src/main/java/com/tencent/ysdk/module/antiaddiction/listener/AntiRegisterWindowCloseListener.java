package com.tencent.ysdk.module.antiaddiction.listener;

/**
 * Hears that the real-name window closed: registered, or going on as a visitor.
 */
public interface AntiRegisterWindowCloseListener {
    /**
     * Called for both outcomes; it does not say which.
     */
    void onWindowClose();
}
