/*
 * Helpers that run dialog-showing work on the Android main thread, refusing when the target
 * activity is missing or finishing. One runs a caller's task directly when already on the main
 * thread and otherwise posts it to the activity's decor view; the other always posts the dialog's
 * own show call to its owner activity.
 */
package com.tencent.ysdk.libware.util;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.tencent.ysdk.libware.file.Logger;

public class DialogUtils {

    private static final String TAG = "YSDK.DialogUtils";

    private DialogUtils() {
    }

    /**
     * Returns true once the task has run or been queued, so true does not mean the dialog
     * appeared; exceptions thrown by a directly run task are caught and logged, and the method
     * returns false.
     */
    public static boolean showDialogInUiThread(Activity act, Runnable runnable) {
        if (runnable == null) {
            return false;
        }

        if (act == null || act.isFinishing()) {
            return false;
        }

        try {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                runnable.run();
            } else {
                act.getWindow().getDecorView().post(runnable);
            }
            return true;
        } catch (Exception e) {
            Logger.e(TAG, "showDialogInUiThread fail " + e.getMessage());
        }
        return false;
    }

    public static boolean showSelf(final Dialog dialog) {
        if (dialog != null) {
            Activity act = dialog.getOwnerActivity();
            if (act == null) {
                Logger.e(TAG, "act is null");
                return false;
            }

            if (act.isFinishing()) {
                Logger.e(TAG, "activity is finishing");
                return false;
            }

            try {
                act.getWindow().getDecorView().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            dialog.show();
                        } catch (Throwable ignored) {
                        }

                    }
                });
                return true;
            } catch (Throwable t) {
                Logger.e(TAG, "showSelf error " + t.getLocalizedMessage());
            }
        }
        return false;
    }
}
