/*
 * Opens a URL in the in-game browser. openUrl uses the given context when it is an Activity and
 * otherwise the activity that SdkContext holds. The type goes to BrowserManager unchanged.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;
import android.content.Context;

import com.tencent.ysdk.shell.framework.SdkContext;
import com.tencent.ysdk.shell.framework.web.browser.BrowserManager;

/**
 * Opens a URL in the in-game browser of the given type.
 */
public class MsgNotifier {
    public static void openUrl(Context context, String url, int type) {
        showUrl(context instanceof Activity ? (Activity) context : SdkContext.getInstance().getActivity(), url, type);
    }

    public static void showUrl(Activity activity, String url, int type) {
        BrowserManager.open(activity, url, type);
    }
}
