package com.tencent.ysdk.shell.framework.selfupdate;

/**
 * The game's view of a self-update check.
 */
public interface SelfUpdateCallback {
    void onUpdateInfoReceived(UpdateInfo info);

    void onCancel();

    /**
     * updating is the only UpdateStatus value this can carry.
     */
    void onStatusChanged(UpdateStatus status);
}
