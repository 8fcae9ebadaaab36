package com.tencent.ysdk.shell.framework.web.browser;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import com.tencent.smtt.sdk.WebView;
import com.tencent.ysdk.shell.ResUtil;
import com.tencent.ysdk.shell.framework.ActivityLifecycleAdapter;
import com.tencent.ysdk.shell.framework.web.jsbridge.BaseJsBridgeProxy;
import com.tencent.ysdk.shell.framework.web.jsbridge.JsBridgeProxy;

/**
 * A full-screen page over the game: a WebView whose jsb:// URLs go to the bridge, and a close
 * button. The bridge hears the activity's pause and resume while the page is open.
 */
public class BrowserView extends Dialog {
    private final WebView webView;
    private final View closeButton;

    public BrowserView(final Activity activity, final int type) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        setContentView(ResUtil.getLayoutId("com_tencent_ysdk_browser_layout"));
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        ((ViewGroup) findViewById(ResUtil.getId("ysdk_browser_container"))).addView(webView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        final BaseJsBridgeProxy bridge = new JsBridgeProxy(webView, activity, type);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                if (url.startsWith("jsb://")) {
                    bridge.invoke(url);
                    return true;
                }
                return false;
            }
        });
        closeButton = findViewById(ResUtil.getId("ysdk_browser_close"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrowserManager.closeBrowser(type);
            }
        });
        final ActivityLifecycleAdapter lifecycle = new ActivityLifecycleAdapter() {
            @Override
            public void onActivityResumed(Activity resumedActivity) {
                // Application callbacks fire for every activity in the process, so each one is
                // matched against the activity this browser was opened on.
                if (resumedActivity == activity) {
                    bridge.onResume();
                }
            }

            @Override
            public void onActivityPaused(Activity pausedActivity) {
                if (pausedActivity == activity) {
                    bridge.onPause();
                }
            }
        };
        activity.getApplication().registerActivityLifecycleCallbacks(lifecycle);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Without this, the application would keep the adapter, and with it the bridge and
                // the activity, after the page closes.
                activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycle);
            }
        });
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    /**
     * May be called from the bridge's thread, so the change is posted to the view.
     */
    public void hideCloseButton() {
        // View.post runs the change on the UI thread, whatever thread the call came from.
        closeButton.post(new Runnable() {
            @Override
            public void run() {
                closeButton.setVisibility(View.GONE);
            }
        });
    }
}
