package com.tencent.ysdk.shell.framework.web.jsbridge;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.smtt.sdk.WebView;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.RealNameManager;
import com.tencent.ysdk.shell.ActionType;
import com.tencent.ysdk.shell.ErrorReporter;
import com.tencent.ysdk.shell.framework.SdkContext;
import com.tencent.ysdk.shell.framework.web.browser.BrowserManager;
import com.tencent.ysdk.shell.framework.web.browser.BrowserView;
import com.tencent.ysdk.shell.YybLiteUtils;
import com.tencent.ysdk.shell.MsgNotifier;
import com.tencent.ysdk.shell.StringUtil;
import com.tencent.ysdk.shell.PhoneQuickLoginHelper;
import com.tencent.ysdk.shell.SpeedAccSupport;
import com.tencent.ysdk.shell.UserApi;
import com.tencent.ysdk.shell.AppInstallUtils;
import com.tencent.ysdk.shell.YsdkLogger;
import com.tencent.ysdk.shell.TaskExecutor;
import com.tencent.ysdk.shell.GameAssistantManager;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses add bridge methods just by declaring public methods with the four-argument signature,
 * because dispatch looks them up on the runtime class.
 */
public abstract class BaseJsBridgeProxy {
    /**
     * Channel for results sent back to the page; each handler passes its seqId and callback so the
     * page can match an answer to its request.
     */
    public JsCallback mJsBridge;
    /**
     * String flags used as boolean answers to the page, and as the "state" value sent on resume.
     */
    public static final String STATUS_OK = "1";
    public static final String STATUS_NO = "0";

    /**
     * Values of the "type" query parameter of pageControl; any other or unparsable value falls
     * back to a reload.
     */
    public static final int PAGE_CONTROL_RELOAD = 0;
    public static final int PAGE_CONTROL_GO_BACK = 1;
    public static final int PAGE_CONTROL_GO_FORWARD = 2;
    protected WebView webView;
    protected Context context;
    /**
     * Key passed to BrowserManager to find or close the browser that hosts this proxy.
     */
    protected int browserType;

    public BaseJsBridgeProxy(WebView webView, Context context) {
        this.webView = webView;
        this.context = context;
        this.mJsBridge = new JsCallback(webView, context);
        // The two-argument constructor always uses browser type 2.
        this.browserType = 2;
    }

    public BaseJsBridgeProxy(WebView webView, Context context, int browserType) {
        this.webView = webView;
        this.context = context;
        this.mJsBridge = new JsCallback(webView, context);
        this.browserType = browserType;
    }

    public void onPause() {
        // Lifecycle events go to the fixed "activityStateCallback" with seqId 0, so the page needs
        // no earlier request to receive them.
        mJsBridge.response("activityStateCallback", 0, null, "onPause");
    }

    public void onResume() {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("state", STATUS_OK);
        mJsBridge.responseWithData("activityStateCallback", 0, null, "onResume", data);
    }

    public void onWebViewClose() {
    }

    /**
     * Entry point for a bridge URL; parsing and dispatch run on the executor, so the caller
     * returns at once and results arrive later through mJsBridge.
     */
    public void invoke(final String url) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                handleJsbUrl(url);
            }
        });
    }

    /**
     * Ignores its arguments and sends no answer to the callback.
     */
    public void closeWebView(Uri params, int seqId, String methodName, String callback) {
        BrowserManager.closeBrowser(browserType);

    }

    /**
     * Same effect as closeWebView, for callers that have no bridge URL or seqId.
     */
    public void closeWebViewFromJavascriptInterface() {
        BrowserManager.closeBrowser(browserType);
    }

    /**
     * Clipboard access is done on the main thread; off it, the copy is posted and the answer is
     * sent from there.
     */
    public void setClipboard(final Uri params, final int seqId, final String methodName, final String callback) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            TaskExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    copyToClipboard(params, seqId, methodName, callback);
                }
            });
        } else {
            copyToClipboard(params, seqId, methodName, callback);
        }
    }

    public void setShake(Uri uri, int seqId, String methodName, String callback) {
        // Always answers with error code -3, the same code dispatch uses when a call fails.
        mJsBridge.responseError(callback, seqId, methodName, -3);
    }

    public void getYybVersion(Uri uri, int seqId, String methodName, String callback) {
        // The downloader version is returned as a decimal string.
        int version = AppInstallUtils.getDownloaderVersion();
        mJsBridge.response(callback, seqId, methodName, version + "");
    }

    public void isWXAPPInstalled(Uri params, int seqId, String methodName, String callback) {
        // Answers "1" or "0"; the QQ and MyApp checks below work the same way for their platforms.
        String wxInstalled = SdkContext.getInstance().isAppInstalled(ePlatform.WX) ? STATUS_OK : STATUS_NO;
        mJsBridge.response(callback, seqId, methodName, wxInstalled);
    }

    public void isQQAPPInstalled(Uri params, int seqId, String methodName, String callback) {
        String qqInstalled = SdkContext.getInstance().isAppInstalled(ePlatform.QQ) ? STATUS_OK : STATUS_NO;
        mJsBridge.response(callback, seqId, methodName, qqInstalled);
    }

    public void isMyAPPInstalled(Uri params, int seqId, String methodName, String callback) {
        String myAppInstalled = SdkContext.getInstance().isAppInstalled(ePlatform.MyApp) ? STATUS_OK : STATUS_NO;
        mJsBridge.response(callback, seqId, methodName, myAppInstalled);
    }

    /**
     * Neither this nor visitorLogin sends an answer to the callback.
     */
    public void registerRealName(Uri params, int seqId, String methodName, String callback) {
        RealNameManager.getInstance().registerRealName();
    }

    public void visitorLogin(Uri params, int seqId, String methodName, String callback) {
        RealNameManager.getInstance().visitorLogin();
    }


    // 显示错误页
    public void showErrorPage(final Uri params, final int seqId, final String methodName, final String callback) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            TaskExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    setFloatWindowEnabled(params, seqId, methodName, callback);
                }
            });
        } else {
            setFloatWindowEnabled(params, seqId, methodName, callback);
        }
    }

    // 显示Toast
    public void toast(final Uri params, final int seqId, final String methodName, final String callback) {
        // Only duration 1 gives LENGTH_LONG; a missing, unparsable or other value such as 5 stays
        // at or maps to LENGTH_SHORT.
        int duration = 0;
        try {
            String durationStr = params.getQueryParameter("duration");
            if (!StringUtil.isEmpty(durationStr)) {
                duration = Integer.parseInt(durationStr);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        final String text = params.getQueryParameter("text");
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            // A final copy is needed because duration may be changed above and the runnable can
            // only capture final locals.
            final int toastDuration = duration;
            TaskExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SdkContext.getInstance().getApplicationContext(), text, toastDuration == 1 ? Toast
                            .LENGTH_LONG : Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(SdkContext.getInstance().getApplicationContext(), text, duration == 1 ? Toast.LENGTH_LONG :
                    Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * ********************************************
     * handle call ***
     */
    private void handleJsbUrl(String jsbUrl) {
        Uri uri = Uri.parse(jsbUrl);
        final String method = uri.getHost();
        if (TextUtils.isEmpty(method)) {
            return;
        }

        final List<String> segs = uri.getPathSegments();
        int seqId = 0;
        String callback = null;
        if (segs != null && segs.size() > 0) {
            try {
                seqId = Integer.parseInt(segs.get(0));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (segs.size() > 1) {
                callback = segs.get(1);
            }
        }

        // A batch error is only logged; items already dispatched before the failing one keep their
        // effect and later items are skipped.
        if (method.equals("callBatch")) {
            try {
                handleBatchCall(uri);
            } catch (Exception e) {
                YsdkLogger.info(e.toString());
                e.printStackTrace();
            }
        } else {
            dispatchBridgeCall(uri, method, seqId, callback);
        }

    }


    /**
     * Expects "param" to hold a JSON array of objects with "method", "seqid", an optional
     * "callback" and an optional "args" object. An item missing method or seqid throws
     * JSONException, which ends the loop. Each item is turned back into a jsb URL so handlers read
     * batch arguments exactly as they read single calls.
     */
    private void handleBatchCall(Uri uri) throws JSONException {
        String jsonStr = uri.getQueryParameter("param");
        JSONArray arrayJson = new JSONArray(jsonStr);
        int len = arrayJson.length();
        for (int i = 0; i < len; i++) {
            JSONObject batchItem = arrayJson.getJSONObject(i);
            String method = batchItem.getString("method");
            int seqId = batchItem.getInt("seqid");
            String callback = null;
            if (batchItem.has("callback")) {
                callback = batchItem.optString("callback");
            }
            StringBuilder bufURI = new StringBuilder();
            bufURI.append("jsb://").append(method).append("/").append(seqId).append("/")
                    .append(!StringUtil.isEmpty(callback) ? callback : "").append("?");
            if (batchItem.has("args")) {
                JSONObject batchItemArgs = batchItem.getJSONObject("args");
                if (batchItemArgs != null) {
                    Iterator<String> it = batchItemArgs.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        String value = batchItemArgs.getString(key);
                        // Decoding first and then encoding keeps an already encoded value from
                        // being encoded twice: "a%20b" becomes "a b" and is written back as
                        // "a%20b".
                        String decodedValue = Uri.decode(value);
                        bufURI.append(key).append("=").append(Uri.encode(decodedValue)).append("&");
                    }
                }
            }
            Uri itemURI = Uri.parse(bufURI.toString());
            dispatchBridgeCall(itemURI, method, seqId, callback);
        }
    }

    // Looks up a public method with the bridge signature by name and invokes it.
    private void dispatchBridgeCall(Uri uri, String functionName, int seqId, String callback) {
        try {
            if (!StringUtil.isEmpty(functionName)) {
                // getMethod finds only public methods, so private helpers such as copyToClipboard
                // cannot be called from the page; a name with no match throws and is answered with
                // -3.
                Method method = this.getClass().getMethod(functionName, new Class[]{Uri.class, int.class, String.class, String.class});
                method.invoke(this, new Object[]{uri, seqId, functionName, callback});
            } else if (!StringUtil.isEmpty(callback)) {
                mJsBridge.responseError(callback, seqId, functionName, -2);
            }
        } catch (Exception e) {
            YsdkLogger.error("JSBridge method has error");
            YsdkLogger.info(e.toString());
            if (!StringUtil.isEmpty(callback)) {
                mJsBridge.responseError(callback, seqId, functionName, -3);
            }
        }
    }

    public void getGameScreenDir(Uri uri, int seqId, String methodName, String callback) {

        // The screen direction's numeric value is sent as a string.
        String screenDir = SdkContext.getInstance().getScreenDirection().getValue() + "";
        mJsBridge.response(callback, seqId, methodName, screenDir);
    }

    public void getChannel(Uri params, int seqId, String methodName, String callback) {
        String channel = SdkContext.getInstance().getChannel();
        mJsBridge.response(callback, seqId, methodName, channel);
    }

    public void getYSDKVersion(Uri params, int seqId, String methodName, String callback) {
        String version = SdkContext.getInstance().getVersion();
        mJsBridge.response(callback, seqId, methodName, version);
    }

    public void jumpFloatWindowTab(Uri params, int seqId, String methodName, String callback) {
        try {
            String tabUrl = params.getQueryParameter("url");
            // A URL that matches a floating-window tab switches to it; otherwise the URL is opened
            // through MsgNotifier. No answer is sent, and errors are only logged.
            int tabId = GameAssistantManager.getInstance().getTabIndex(tabUrl);
            if (tabId != -1) {
                GameAssistantManager.getInstance().switchToTab(tabId);
            } else
                MsgNotifier.showUrl(SdkContext.getInstance().getActivity(), tabUrl, 8);
        } catch (Exception e) {
            YsdkLogger.warn("YSDK", "jumpFloatWindowTab");
        }
    }



    public void getYYBLiteVersion(Uri uri, int seqId, String methodName, String callback) {
        mJsBridge.response(callback, seqId, methodName, YybLiteUtils.getVersion());

    }



    /**
     * A missing or unparsable flag is treated as 0 and disables the floating window, 1 enables it,
     * and any other number such as 2 changes nothing. No answer is sent.
     */
    private void setFloatWindowEnabled(Uri params, int seqId, String methodName, String callback) {
        int flag = 0;
        try {
            String flagStr = params.getQueryParameter("flag");
            if (!StringUtil.isEmpty(flagStr)) {
                flag = Integer.parseInt(flagStr);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        boolean isFloatWindowEnabled;
        switch (flag) {
            case 0:
            case 1:
                isFloatWindowEnabled = (flag == 1);
                GameAssistantManager.getInstance().setFloatWindowEnabled(isFloatWindowEnabled);
                break;
            default:
                break;
        }
    }



    public void isYybSupportAccelerate(Uri params, int seqId, String methodName, String callback) {
        try {
            // When the check throws, the exception is dropped and the page gets no answer;
            // isYybAccelerateRunning behaves the same way.
            boolean isSupport = SpeedAccSupport.isSupportAccelerate(SdkContext.getInstance().getActivity());
            mJsBridge.response(callback, seqId, methodName, isSupport ? STATUS_OK : STATUS_NO);
        } catch (Exception e) {
        }

    }

    public void isYybAccelerateRunning(Uri params, int seqId, String methodName, String callback) {
        try {
            boolean isRunning = SpeedAccSupport.isAccelerateRunning(SdkContext.getInstance().getActivity());
            mJsBridge.response(callback, seqId, methodName, isRunning ? STATUS_OK : STATUS_NO);
        } catch (Exception e) {
        }
    }

    public void userLogout(Uri uri, int seqId, String methodName, String callback) {
        YsdkLogger.info("YSDK_LOGIN_ANTI_ADDICTION", "logout");
        // The logout runs on the posted task, so the bridge method returns before listeners are
        // told; no answer goes to the callback.
        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                ErrorReporter.reportEvent("YSDK_User_Logout", 0, "user logout", null, System.currentTimeMillis(),
                        true, ActionType.Click, "");
                YSDKApi.logout();
                // Listeners get a result with ret 1, flag 3105 and message "user logout" through
                // notifyLoginAsync.
                UserLoginRet ret = new UserLoginRet();
                ret.setLoginType(3);
                ret.ret = 1;
                ret.setLoginType(3);
                ret.flag = 3105;
                ret.msg = "user logout";
                UserApi.getInstance().notifyLoginAsync(ret);
            }
        });
    }

    private void copyToClipboard(Uri params, int seqId, String methodName, String callback) {
        String content = params.getQueryParameter("content");
        // Above API level 10 the ClipData based ClipboardManager is used; older levels use the
        // text-only one. Both write "" for a missing or empty content and answer -2 when the
        // service is unavailable.
        if (Build.VERSION.SDK_INT > 10) {
            ClipboardManager clipboard = (ClipboardManager) this.context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText(null, StringUtil.isEmpty(content) ? "" : content);
                clipboard.setPrimaryClip(clip);
                mJsBridge.response(callback, seqId, methodName, "");
            } else {
                mJsBridge.responseError(callback, seqId, methodName, -2);
            }
        } else {
            android.text.ClipboardManager clip = (android.text.ClipboardManager) this.context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clip != null) {
                clip.setText(StringUtil.isEmpty(content) ? "" : content);
                mJsBridge.response(callback, seqId, methodName, "");
            } else {
                mJsBridge.responseError(callback, seqId, methodName, -2);
            }
        }
    }

    public void pageControl(Uri params, int seqId, String methodName, String callback) {
        String typeStr = params.getQueryParameter("type");
        // A missing or unparsable type keeps the reload default.
        int type = PAGE_CONTROL_RELOAD;// 默认刷新
        try {
            type = Integer.parseInt(typeStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final int controlType = type;
        // With no WebView the navigation is skipped but the page is still answered.
        if (this.webView != null) {
            // WebView navigation must run on the UI thread; bridge calls arrive on a worker.
            TaskExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (controlType == PAGE_CONTROL_GO_BACK) {
                        webView.goBack();
                    } else if (controlType == PAGE_CONTROL_GO_FORWARD) {
                        webView.goForward();
                    } else {
                        webView.reload();
                    }
                }
            });
        }
        // The answer is sent at once, before the posted navigation has run.
        mJsBridge.response(callback, seqId, methodName, "");
    }

    public void canQuickPickPhone(Uri params, int seqId, String methodName, String callback) {
        // The current network type decides whether quick phone pick is possible; the result is
        // logged and answered as "1" or "0".
        int networkState = PhoneQuickLoginHelper.getInstance().getNetworkType();
        boolean ret = PhoneQuickLoginHelper.getInstance().canQuickPick(networkState);
        YsdkLogger.info("BaseJsBridgeProxy", "canQuickPickPhone result:" + ret);
        mJsBridge.response(callback, seqId, methodName, ret ? STATUS_OK : STATUS_NO);
    }

    public void hideH5CloseBtn(Uri params, int seqId, String methodName, String callback) {
        // Hides the close button only when a browser is registered for this browserType; no answer
        // is sent.
        BrowserView browser = BrowserManager.getBrowser(browserType);
        if (browser != null) {
            browser.hideCloseButton();
        }
    }
}
