package com.tencent.ysdk.shell;

import android.content.Intent;
import android.net.Uri;

/**
 * Carries out a UI action: a UrlPage opens in the browser.
 */
public class ActionDispatcher {

    public static void dispatch(UrlPage page) {
        // Without an activity the page is only logged and never opened.
        if (page.activity == null) {
            YsdkLogger.warn("YSDK.Phone", "no activity to open " + page.url);
            return;
        }
        // Throws ActivityNotFoundException when no installed app can view the URL.
        page.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(page.url)));
    }
}
