package com.tencent.ysdk.shell;

import android.app.Activity;

/**
 * A web page to open from an activity.
 */
public class UrlPage {

    final Activity activity;

    final String url;

    /**
     * Both fields are set once; the url is neither checked nor encoded here.
     */
    public UrlPage(Activity activity, String url) {
        this.activity = activity;
        this.url = url;
    }
}
