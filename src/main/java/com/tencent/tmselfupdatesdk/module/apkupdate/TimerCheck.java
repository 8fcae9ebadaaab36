/*
 * Repeats checks on a Handler bound to the looper of HandlerUtils' default handler, so both
 * callbacks run on that looper's thread.
 */
package com.tencent.tmselfupdatesdk.module.apkupdate;

import android.os.Handler;

import com.tencent.tmassistantbase.util.HandlerUtils;

/**
 * Runs doTimerCheckWork every interval; after the given number of checks doTimeOutWork runs
 * instead, unless exit came first.
 */
abstract class TimerCheck {
    private final Handler handler = new Handler(HandlerUtils.getDefaulHandler().getLooper());
    private int left;
    private boolean running;

    public abstract void doTimeOutWork();

    public abstract void doTimerCheckWork();

    public void start(final int times, final int intervalMs) {
        left = times;
        running = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!running) {
                    return;
                }
                // left is decremented before the test, so start(3, ms) gives two doTimerCheckWork
                // calls and then doTimeOutWork on the third tick. A times value of 1 or less times
                // out after one interval.
                if (--left > 0) {
                    doTimerCheckWork();
                    handler.postDelayed(this, intervalMs);
                } else {
                    doTimeOutWork();
                }
            }
        }, intervalMs);
    }

    public void exit() {
        // exit only clears the flag. A tick already posted still fires, sees running is false and
        // stops without calling either callback.
        running = false;
    }
}
