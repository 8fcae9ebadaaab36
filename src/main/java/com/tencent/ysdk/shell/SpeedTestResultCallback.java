package com.tencent.ysdk.shell;

/**
 * Network type (0 none, 1 WiFi, 2 mobile) and signal strength (1 to 5, 0 unknown).
 */
public interface SpeedTestResultCallback {
    /**
     * Called on the caller's thread, before getNetworkInfo returns.
     */
    void onNetworkInfo(int netWorkType, int strength);
}
