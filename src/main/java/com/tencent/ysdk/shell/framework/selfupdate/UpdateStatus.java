package com.tencent.ysdk.shell.framework.selfupdate;

/**
 * What the user chose in the update dialog, as told to SelfUpdateCallback.
 */
public enum UpdateStatus {
    /**
     * The one value SelfUpdateCallback.onStatusChanged can receive.
     */
    updating
}
