package com.tencent.ysdk.shell;

/**
 * Hears the speed test's progress and result as the page shows them.
 */
public interface AccelerationListener {
    /**
     * Gives the finished test's delay, loss rate and high-latency figures.
     */
    void onResult(float delay, float lossRate, float highLatency);

    void onProgress(int lossRate);

    void onError(Exception e);
}
