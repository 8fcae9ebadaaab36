/*
 * Opens in-game browsers on TaskExecutor and tracks them in a concurrent map keyed by type, so a
 * type has at most one BrowserView. getBrowser returns null once a type is closed.
 */
package com.tencent.ysdk.shell.framework.web.browser;

import android.app.Activity;

import com.tencent.ysdk.shell.TaskExecutor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the open in-game browsers, one per type; opening a type again replaces its browser.
 */
public class BrowserManager {
    private static final Map<Integer, BrowserView> BROWSERS = new ConcurrentHashMap<>();

    public static void open(final Activity activity, final String url, final int type) {
        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The old browser of this type is removed and dismissed before the new one is
                // stored, so it never stays open under the new page.
                closeBrowser(type);
                BrowserView browser = new BrowserView(activity, type);
                BROWSERS.put(type, browser);
                browser.show();
                browser.loadUrl(url);
            }
        });
    }

    public static void closeBrowser(int type) {
        BrowserView browser = BROWSERS.remove(type);
        if (browser != null) {
            browser.dismiss();
        }
    }

    public static BrowserView getBrowser(int type) {
        return BROWSERS.get(type);
    }
}
