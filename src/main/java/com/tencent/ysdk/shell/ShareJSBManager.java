/*
 * Bridges H5 share requests from a JavaScript bridge to the native share module and sends each
 * result back to the page. Each shareTo method stores the request's callback name, sequence ID and
 * method name, along with the share fields read from the URI query. It then registers the single
 * result listener, reports the channel click and starts the share. When the share module reports
 * success, error or cancel, onShareResult builds a JSON result, calls the stored JsCallback and
 * clears the pending request. The whole feature is switched on or off once, by the
 * YSDK_H5SHARE_SWITCH config value.
 */
package com.tencent.ysdk.shell;

import android.net.Uri;
import android.text.TextUtils;

import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.module.share.impl.ShareRet;
import com.tencent.ysdk.module.share.impl.ShareRet.ShareType;
import com.tencent.ysdk.shell.framework.web.jsbridge.JsCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareJSBManager {
    private static ShareJSBManager instance = null;
    private String methodName, callback;
    private int seqId;
    /**
     * Read once in the constructor and true when the config key is absent. When false,
     * shareManager and shareCallBack stay null and every share method skips its work.
     */
    public boolean enabled;
    private JsCallback jsCallback;
    private ShareModuleProxy shareManager;
    private ShareResultCallback shareCallBack;
    private String thumbUrl, pageUrl, shareTitle, shareDescription, shareExtInfo;

    private ShareJSBManager() {

        enabled = ConfigReader.getBoolean("YSDK_H5SHARE_SWITCH", true);

        if (this.enabled) {
            YsdkLogger.info("ShareJSBManager", "ShareJSBManager is enable");
            shareManager = ShareModuleProxy.getInstance();
            shareCallBack = new ShareResultCallback();
        } else {
            YsdkLogger.info("ShareJSBManager", "ShareJSBManager is closed");
        }
    }

    /**
     * Created lazily under the class lock, so the config switch is read only at first use.
     */
    public static synchronized ShareJSBManager getInstance() {
        if (instance == null) {
            instance = new ShareJSBManager();
        }
        return instance;
    }

    /**
     * Only one request is pending at a time. Once a result has been delivered the callback fields
     * are cleared, so this guard drops any later result that has nothing pending. A JSONException
     * leaves a partly filled object, which is still sent.
     */
    private synchronized void onShareResult(ShareRet ret) {
        if (this.jsCallback == null || TextUtils.isEmpty(callback) || TextUtils.isEmpty(methodName)) {
            return;
        }

        JSONObject result = new JSONObject();
        try {
            result.put("shareType", ret.shareType.name());
            result.put("isFromCap", ret.isFromCap);
            result.put("retCode", ret.retCode);
            result.put("extInfo", ret.extInfo);
            result.put("retMsg", ret.retMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Status is reported only for results that ShareReportHelper counts as URL shares, using
        // the pageUrl of the pending request.
        if (ShareReportHelper.isShareUrl(ret)) {
            ShareReportHelper.reportShareStatus(ret.retCode, this.pageUrl, ret.shareType, String.valueOf(ret.retCode),
                    ret.retMsg);
        }
        this.jsCallback.callback(callback, seqId, methodName, result.toString());
        this.callback = null;
        this.seqId = 0;
        this.methodName = null;
    }

    /**
     * Overwrites any pending request, so if a second share starts before the first result arrives,
     * that result goes to the second request's callback. Absent query parameters come back as null
     * and are passed on as null.
     */
    private void prepareShare(String callback, String methodName, int seqId, Uri uri, JsCallback jsCallback) {
        if (!isEnabled()) {
            return;
        }

        this.callback = callback;
        this.seqId = seqId;
        this.methodName = methodName;
        this.jsCallback = jsCallback;
        this.thumbUrl = uri.getQueryParameter("thumbURL");
        this.pageUrl = uri.getQueryParameter("pageURL");
        this.shareTitle = uri.getQueryParameter("title");
        this.shareDescription = uri.getQueryParameter("description");
        this.shareExtInfo = uri.getQueryParameter("extInfo");
        this.shareManager.regShareCallBack(this.shareCallBack);
    }

    private boolean isEnabled() {
        if (!this.enabled) {
            YsdkLogger.warn("ShareJSBManager is closed ,set Config Enable first.");
        }

        return this.enabled;
    }

    public synchronized void shareToQQFriend(JsCallback jsCallback, Uri uri, int seqId, String methodName,
            String callback) {
        // prepareShare already logs and returns when disabled; this enabled check is what keeps
        // the null shareManager from being used.
        prepareShare(callback, methodName, seqId, uri, jsCallback);
        if (this.enabled) {
            ShareReportHelper.reportChannelClick(0, this.pageUrl, ShareType.QQFriendURL, "", "");
            this.shareManager.shareURLToQQFriend(this.shareTitle, this.shareDescription, this.pageUrl, this.thumbUrl,
                    this.shareExtInfo);
        }
    }

    public synchronized void shareToQZone(JsCallback jsCallback, Uri uri, int seqId, String methodName,
            String callback) {
        prepareShare(callback, methodName, seqId, uri, jsCallback);
        if (this.enabled) {
            ShareReportHelper.reportChannelClick(0, this.pageUrl, ShareType.QZoneURL, "", "");
            this.shareManager.shareURLToQZone(this.shareTitle, this.shareDescription, this.pageUrl, this.thumbUrl,
                    this.shareExtInfo);
        }
    }

    public synchronized void shareToWXFriend(JsCallback jsCallback, Uri uri, int seqId, String methodName,
            String callback) {
        prepareShare(callback, methodName, seqId, uri, jsCallback);
        if (this.enabled) {
            ShareReportHelper.reportChannelClick(0, this.pageUrl, ShareType.WXFriendURL, "", "");
            this.shareManager.shareURLToWXFriend(this.shareTitle, this.shareDescription, this.pageUrl, this.thumbUrl,
                    this.shareExtInfo);
        }
    }

    public synchronized void shareToWXTimeline(JsCallback jsCallback, Uri uri, int seqId, String methodName,
            String callback) {
        prepareShare(callback, methodName, seqId, uri, jsCallback);
        if (this.enabled) {
            ShareReportHelper.reportChannelClick(0, this.pageUrl, ShareType.WXTimeLineURL, "", "");
            this.shareManager.shareURLToWXTimeline(this.shareTitle, this.shareDescription, this.pageUrl, this.thumbUrl,
                    this.shareExtInfo);
        }
    }

    /**
     * All three outcomes take the same path; the page tells them apart by retCode and retMsg in
     * the JSON.
     */
    private class ShareResultCallback implements ShareCallBack {

        @Override
        public void onCancel(ShareRet ret) {
            onShareResult(ret);

        }

        @Override
        public void onError(ShareRet ret) {
            onShareResult(ret);
        }

        @Override
        public void onSuccess(ShareRet ret) {
            onShareResult(ret);
        }
    }

}
