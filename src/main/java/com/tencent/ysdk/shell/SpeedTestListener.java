package com.tencent.ysdk.shell;

/**
 * Progress and result of SpeedAccSupport's network test. Loss rate and high latency are percentages.
 */
public interface SpeedTestListener {
    void onResult(float delay, float lossRate, float highLatency);

    /**
     * Here the loss rate is a whole percent; onResult gives a float.
     */
    void onProgress(float delay, int lossRate);

    void onError(Exception e);
}
