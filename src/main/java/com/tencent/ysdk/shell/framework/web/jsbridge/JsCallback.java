/*
 * Answers a bridge call by loading a javascript: URL that calls the page's named function with one
 * JSON argument. response, responseWithData and callback send code 0; responseError sends its own
 * code with empty data.
 */
package com.tencent.ysdk.shell.framework.web.jsbridge;

import android.content.Context;

import com.tencent.smtt.sdk.WebView;
import com.tencent.ysdk.shell.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Answers a bridge call by running the page's callback function with one JSON object:
 * {result: 0 or an error code, data, seqid, method} plus any extra data.
 */
public class JsCallback {
    private final WebView webView;

    public JsCallback(WebView webView, Context context) {
        this.webView = webView;
    }

    public void response(String callback, int seqid, String method, String result) {
        send(callback, seqid, method, 0, result, null);
    }

    public void responseWithData(String callback, int seqid, String method, String result, Map<String, String> data) {
        send(callback, seqid, method, 0, result, data);
    }

    public void responseError(String callback, int seqid, String method, int code) {
        send(callback, seqid, method, code, "", null);
    }

    public void callback(String callback, int seqid, String method, String result) {
        send(callback, seqid, method, 0, result, null);
    }

    private void send(String callback, int seqid, String method, int code, String result, Map<String, String> data) {
        // Without a callback name nothing is sent, so the page gets no answer.
        if (StringUtil.isEmpty(callback)) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("result", code);
            json.put("data", result);
            json.put("seqid", seqid);
            json.put("method", method);
            if (data != null) {
                for (Map.Entry<String, String> entry : data.entrySet()) {
                    // Extra entries go in after the fixed keys, so a map key such as "seqid"
                    // replaces the fixed value.
                    json.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (JSONException e) {
            return;
        }
        // For example, callback "cb", seqid 3, method "share" and result "ok" give
        // javascript:cb({"result":0,"data":"ok","seqid":3,"method":"share"}), with keys in
        // JSONObject's own order.
        final String js = "javascript:" + callback + "(" + json + ")";
        // Posted, so loadUrl runs on the WebView's thread whichever thread answers.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(js);
            }
        });
    }
}
