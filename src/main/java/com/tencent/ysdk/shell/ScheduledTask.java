/*
 * Each run reports the class name of the SdkContext's current activity to ActivityShowTracker, or
 * an empty string when none is known; the constructor only logs the task's name.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;

import com.tencent.ysdk.shell.framework.ActivityShowTracker;
import com.tencent.ysdk.shell.framework.SdkContext;

/**
 * The activity tracker's periodic task: records which activity is in front.
 */
public class ScheduledTask implements Runnable {

    public ScheduledTask(String name) {
        YsdkLogger.debug("YSDK", "scheduled task " + name);
    }

    @Override
    public void run() {
        Activity activity = SdkContext.getInstance().getCurrentActivity();
        ActivityShowTracker.getInstance().onActivityChanged(activity == null ? "" : activity.getClass().getName());
    }
}
