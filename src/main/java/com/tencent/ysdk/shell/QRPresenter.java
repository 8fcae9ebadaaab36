/*
 * Wraps one Activity, fixed through the create factory because the constructor is private, and
 * returns that activity unchanged.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;

/**
 * The QR-code presenter of one activity.
 */
public class QRPresenter {
    private final Activity activity;

    private QRPresenter(Activity activity) {
        this.activity = activity;
    }

    public static QRPresenter create(Activity activity) {
        return new QRPresenter(activity);
    }

    public Activity getActivity() {
        return activity;
    }
}
