/*
 * Singleton that sends anti-addiction requests for the current login record and handles the
 * answers. setLoggedIn gates both play reports and visitor updates, and a logout clears the
 * visitor flag. Every request goes through request(). Its response handler updates the visitor
 * flag only on ret 0 while still logged in, forwards each instruction to the listener as an
 * AntiAddictRet, then passes a CertificationRect to the optional callback. closeRegisterWindow
 * sets the visitor flag directly from how the register window was closed.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.impl.model.SingleInstructionModel;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.listener.QueryCertificationCallback;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.antiaddiction.model.CertificationRect;
import com.tencent.ysdk.module.user.UserLoginRet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reports the logged-in user's play sessions to the backend and hands its instructions to the
 * game's AntiAddictListener; keeps whether the backend sees the user as a visitor (not certified).
 */
public class AntiAddictionManager {
    private static final String TAG = "YSDK_ANTI_ADDICTION";
    private static final AntiAddictionManager instance = new AntiAddictionManager();
    private AntiAddictListener listener;
    private AntiRegisterWindowCloseListener windowCloseListener;
    /**
     * Gates play reports and visitor updates, so a reply that arrives after logout leaves visitor
     * untouched.
     */
    private volatile boolean loggedIn;
    /**
     * True when the backend last answered ret 0 with certified false, or when the register window
     * closed as visitor; false after logout.
     */
    private volatile boolean visitor;
    private boolean logEnable;

    public static AntiAddictionManager getInstance() {
        return instance;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
        // Logout clears visitor so the next user doesn't inherit the previous user's state.
        if (!loggedIn) {
            visitor = false;
        }
    }

    public boolean isVisitorState() {
        return visitor;
    }

    public void setAntiAddictListener(AntiAddictListener listener) {
        this.listener = listener;
    }

    public void setRegisterWindowCloseListener(AntiRegisterWindowCloseListener listener) {
        this.windowCloseListener = listener;
    }

    public void setLogEnable(boolean logEnable) {
        this.logEnable = logEnable;
    }

    public boolean setGameStart() {
        return reportPlay("start");
    }

    public boolean setGameEnd() {
        return reportPlay("end");
    }

    /**
     * Returns false without sending when nobody is logged in; true only means the request was
     * handed to the dispatcher, not that the server accepted it.
     */
    private boolean reportPlay(String action) {
        if (!loggedIn) {
            return false;
        }
        request("/antiaddiction/play", "action=" + action, null);
        return true;
    }

    /**
     * Only the rule name is URL-encoded; type and requestTime are appended as they are.
     */
    public void reportAntiAddictExecute(AntiAddictRet ret, long requestTime) {
        request("/antiaddiction/execute",
                "rule=" + UrlEncoder.encode(ret.ruleName) + "&type=" + ret.type + "&time=" + requestTime, null);
    }

    /**
     * Empty params give a URL of base path, "?", then the common params starting with "&", for
     * example .../antiaddiction/certification?&openid=...
     */
    public void queryCertification(QueryCertificationCallback callback) {
        request("/antiaddiction/certification", "", callback);
    }

    /**
     * Visitor is set before the listener is notified, so the listener already sees the new state.
     */
    void closeRegisterWindow(boolean asVisitor) {
        visitor = asVisitor;
        if (windowCloseListener != null) {
            windowCloseListener.onWindowClose();
        }
    }

    /**
     * Sends the user's request; the answer updates the visitor state, its instructions go to the
     * listener and the callback (if any) gets it as a CertificationRect.
     */
    void request(String path, final String params, final QueryCertificationCallback callback) {
        // The record is read when request() is called, so the URL names the user who was logged in
        // at send time.
        final UserLoginRet record = UserApi.getInstance().getLoginRecord();
        RequestDispatcher.getInstance().send(new BaseRequest(path) {
            @Override
            protected String buildUrl() {
                // params come already joined with "&", and buildCommonParams starts with "&";
                // "action=start" gives ...play?action=start&openid=...&plat=...&version=...
                return getBaseUrl() + "?" + params
                        + buildCommonParams(ePlatform.getEnum(record.platform), record.open_id);
            }

            @Override
            protected void onResponseData(int retCode, JSONObject response) {
                if (logEnable) {
                    YsdkLogger.info(TAG, response);
                }
                // Missing fields take the opt defaults: ret 0, msg empty and certified false. A
                // reply with neither ret nor certified therefore marks a logged-in user as
                // visitor.
                CertificationRect rect = new CertificationRect(response.optInt("ret"), response.optString("msg"));
                rect.certified = response.optBoolean("certified");
                // The loggedIn check keeps a reply that lands after logout from setting visitor
                // again.
                if (rect.ret == 0 && loggedIn) {
                    visitor = !rect.certified;
                }
                JSONArray instructions = response.optJSONArray("instructions");
                // A missing instructions array skips the loop. Each element is wrapped in turn and
                // dropped when no listener is set.
                for (int i = 0; instructions != null && i < instructions.length(); i++) {
                    AntiAddictRet ret = new AntiAddictRet(new SingleInstructionModel(instructions.optJSONObject(i)));
                    if (listener != null) {
                        listener.onTimeLimitNotify(ret);
                    }
                }
                // The callback runs only after all instructions have gone to the listener.
                if (callback != null) {
                    callback.onQueryCertification(rect);
                }
            }

            @Override
            protected void onResponseString(int retCode, String response) {
                // A failure leaves visitor unchanged; the callback gets the error code as ret and
                // the raw body as msg.
                YsdkLogger.error(TAG, "request fail " + retCode + " " + response);
                if (callback != null) {
                    callback.onQueryCertification(new CertificationRect(retCode, response));
                }
            }
        });
    }
}
