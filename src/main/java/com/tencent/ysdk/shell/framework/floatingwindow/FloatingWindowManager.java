package com.tencent.ysdk.shell.framework.floatingwindow;

import android.os.Handler;
import android.os.Looper;

import com.tencent.ysdk.shell.YsdkLogger;

/**
 * Queues floating-window tasks on the main looper, so they run in order and on the UI thread.
 */
public class FloatingWindowManager {
    private static final FloatingWindowManager INSTANCE = new FloatingWindowManager();
    /**
     * Built on the main looper, so tasks posted from any thread run on the UI thread in posting
     * order.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static FloatingWindowManager getInstance() {
        return INSTANCE;
    }

    /**
     * Always runs later, on a following message, even when called on the UI thread.
     */
    public void enqueue(final FloatingWindowTask task) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                YsdkLogger.debug("YSDK_FLOAT", "run task of type " + task.type);
                task.execute();
            }
        });
    }
}
