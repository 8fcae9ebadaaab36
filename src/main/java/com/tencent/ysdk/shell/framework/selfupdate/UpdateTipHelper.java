package com.tencent.ysdk.shell.framework.selfupdate;

import android.app.Activity;
import android.widget.Toast;

/**
 * The tip shown with the update dialog, and the watch on the activity while the update runs.
 */
class UpdateTipHelper {
    private final Activity activity;
    private final UpdateHelperCallback callback;
    private Toast tip;

    UpdateTipHelper(Activity activity, UpdateHelperCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    void show() {
        // Registered here and removed only in dismiss, so each show needs a matching dismiss.
        activity.getApplication().registerActivityLifecycleCallbacks(callback);
        // The message is chosen once, from isUseYYB at the time of show.
        tip = Toast.makeText(activity, SelfUpdateManager.isUseYYB() ? "将通过应用宝更新，完成后请回到游戏"
                : "下载完成后将提示安装", Toast.LENGTH_LONG);
        tip.show();
    }

    void dismiss() {
        activity.getApplication().unregisterActivityLifecycleCallbacks(callback);
        // dismiss may come without a show, when no tip exists yet.
        if (tip != null) {
            tip.cancel();
        }
    }
}
