/*
 * A lazily created singleton. Its Handler is built on the first addTask from
 * SdkContext.getLooper(1) and is reused for every later task. Each task first runs one period
 * after it is added, then posts itself again after each run.
 */
package com.tencent.ysdk.shell;

import android.os.Handler;

import com.tencent.ysdk.shell.framework.SdkContext;

/**
 * Runs each added task again and again, one period apart, on the SDK's background looper.
 */
public class TaskScheduler {
    static final long PERIOD_MS = 60000L;
    private static volatile TaskScheduler instance;
    private Handler handler;

    public static TaskScheduler getInstance() {
        if (instance == null) {
            synchronized (TaskScheduler.class) {
                if (instance == null) {
                    instance = new TaskScheduler();
                }
            }
        }
        return instance;
    }

    public synchronized void addTask(final ScheduledTask task) {
        if (handler == null) {
            handler = new Handler(SdkContext.getInstance().getLooper(1));
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                task.run();
                // The next run is posted only after task.run returns, so the gap counts from the
                // end of a run, and a run that throws is not rescheduled.
                handler.postDelayed(this, PERIOD_MS);
            }
        }, PERIOD_MS);
    }
}
