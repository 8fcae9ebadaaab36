package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.SdkContext;

import org.json.JSONObject;

/**
 * Asks the backend to issue a QQ or WX user's open id and tokens for the code the platform app
 * handed over. A refusal or a failed request reaches the listener as a failure.
 */
abstract class PlatformLoginRequest extends BaseRequest {
    /**
     * Flags this SDK sets on its own failures: no stored record, expired record, failed request.
     */
    static final int FLAG_NO_RECORD = 3100;
    static final int FLAG_EXPIRED = 3101;
    static final int FLAG_NETWORK = 3102;

    private final ePlatform platform;
    private final String code;
    private final UserListener listener;

    PlatformLoginRequest(ePlatform platform, String code, UserListener listener) {
        super("/user/platform_login");
        this.platform = platform;
        this.code = code;
        this.listener = listener;
    }

    static String appId(ePlatform platform) {
        // Any platform other than QQ reads the WX app id, with "" as the default.
        return ConfigReader.getString(platform == ePlatform.QQ ? "QQ_APP_ID" : "WX_APP_ID", "");
    }

    static UserLoginRet failure(ePlatform platform, int flag, String msg) {
        UserLoginRet ret = new UserLoginRet();
        ret.platform = platform.val();
        ret.flag = flag;
        ret.msg = msg;
        return ret;
    }

    @Override
    protected String buildUrl() {
        // Each value is URL-encoded before it goes into the query.
        return getBaseUrl() + "?code=" + UrlEncoder.encode(code) + "&appid=" + UrlEncoder.encode(appId(platform))
                + "&channel=" + UrlEncoder.encode(SdkContext.getInstance().getChannelId())
                + buildCommonParams(platform, "");
    }

    /**
     * The backend issued the user's tokens: data holds open_id, the tokens and expirations, pf,
     * pf_key, regc and nickname.
     */
    abstract void onIssued(JSONObject data);

    @Override
    protected void onResponseData(int retCode, JSONObject response) {
        // A missing ret counts as a failure (default 1), and a missing flag is reported as -1.
        if (response.optInt("ret", 1) == 0) {
            onIssued(response);
        } else {
            listener.OnLoginNotify(failure(platform, response.optInt("flag", -1), response.optString("msg")));
        }
    }

    @Override
    protected void onResponseString(int retCode, String response) {
        // An HTTP error, a body that isn't JSON or an exception ends here, e.g. msg "404 http 404"
        // for a 404 answer.
        listener.OnLoginNotify(failure(platform, FLAG_NETWORK, retCode + " " + response));
    }
}
