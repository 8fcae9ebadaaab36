package com.tencent.ysdk.shell.framework.selfupdate;

import android.app.Activity;

import com.tencent.ysdk.shell.framework.ActivityLifecycleAdapter;

/**
 * Watches the activity that shows the update: when it goes to the background (to the app store
 * or the installer), the download states are recorded so the return can pick the update up.
 */
class UpdateHelperCallback extends ActivityLifecycleAdapter {
    private final SelfUpdateManager manager;
    private final Activity activity;

    UpdateHelperCallback(SelfUpdateManager manager, Activity activity) {
        this.manager = manager;
        this.activity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Every activity of the application reports here; only a pause of the activity showing the
        // update records the states.
        if (activity == this.activity) {
            manager.recordState();
        }
    }
}
