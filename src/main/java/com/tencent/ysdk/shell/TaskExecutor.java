/*
 * A shared singleton. post and postDelayed queue tasks on a Handler bound to the main looper,
 * where they run one at a time in posting order. execute hands tasks to a cached pool, which
 * starts threads as needed and reuses idle ones.
 */
package com.tencent.ysdk.shell;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on the main thread (post, postDelayed) or on a background pool (execute).
 */
public class TaskExecutor {
    private static final TaskExecutor instance = new TaskExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService background = Executors.newCachedThreadPool();

    public static TaskExecutor getInstance() {
        return instance;
    }

    public void post(Runnable task) {
        mainHandler.post(task);
    }

    public void postDelayed(Runnable task, long delayMillis) {
        mainHandler.postDelayed(task, delayMillis);
    }

    public void execute(Runnable task) {
        background.execute(task);
    }
}
