package com.tencent.ysdk.shell.framework.web.jsbridge;

import android.content.Context;
import android.net.Uri;

import com.tencent.smtt.sdk.WebView;
import com.tencent.ysdk.shell.ShareJSBManager;

/**
 * The browser's bridge: the base calls plus the H5 share calls. As for every bridge call, module
 * is the called name and method the page's callback.
 */
public class JsBridgeProxy extends BaseJsBridgeProxy {
    public JsBridgeProxy(WebView webView, Context context, int browserType) {
        super(webView, context, browserType);
    }

    public void shareToQQFriend(Uri params, int inCount, String module, String method) {
        ShareJSBManager.getInstance().shareToQQFriend(mJsBridge, params, inCount, module, method);
    }

    public void shareToQZone(Uri params, int inCount, String module, String method) {
        ShareJSBManager.getInstance().shareToQZone(mJsBridge, params, inCount, module, method);
    }

    public void shareToWXFriend(Uri params, int inCount, String module, String method) {
        ShareJSBManager.getInstance().shareToWXFriend(mJsBridge, params, inCount, module, method);
    }

    public void shareToWXTimeline(Uri params, int inCount, String module, String method) {
        ShareJSBManager.getInstance().shareToWXTimeline(mJsBridge, params, inCount, module, method);
    }
}
