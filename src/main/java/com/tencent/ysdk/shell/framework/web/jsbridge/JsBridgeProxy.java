/*
 * Adds four share calls to BaseJsBridgeProxy. Each passes the inherited mJsBridge and its own
 * arguments unchanged to the ShareJSBManager method of the same name.
 */
package com.tencent.ysdk.shell.framework.web.jsbridge;

import android.content.Context;
import android.net.Uri;

import com.tencent.smtt.sdk.WebView;
import com.tencent.ysdk.shell.ShareJSBManager;

/**
 * The browser's bridge: the base calls plus the H5 share calls.
 */
public class JsBridgeProxy extends BaseJsBridgeProxy {
    public JsBridgeProxy(WebView webView, Context context, int browserType) {
        super(webView, context, browserType);
    }

    /**
     * The page's parameters arrive as a Uri, along with the call's sequence id, method name and
     * callback name, and go on to the manager as they are.
     */
    public void shareToQQFriend(Uri params, int seqId, String methodName, String callback) {
        ShareJSBManager.getInstance().shareToQQFriend(mJsBridge, params, seqId, methodName, callback);
    }

    public void shareToQZone(Uri params, int seqId, String methodName, String callback) {
        ShareJSBManager.getInstance().shareToQZone(mJsBridge, params, seqId, methodName, callback);
    }

    public void shareToWXFriend(Uri params, int seqId, String methodName, String callback) {
        ShareJSBManager.getInstance().shareToWXFriend(mJsBridge, params, seqId, methodName, callback);
    }

    public void shareToWXTimeline(Uri params, int seqId, String methodName, String callback) {
        ShareJSBManager.getInstance().shareToWXTimeline(mJsBridge, params, seqId, methodName, callback);
    }
}
