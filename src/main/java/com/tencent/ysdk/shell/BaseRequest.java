package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.SdkContext;

import org.json.JSONObject;

/**
 * A GET request to the SDK server, sent by RequestDispatcher. The answer arrives on the main
 * thread: parsed JSON through onResponseData, anything else (network error, HTTP status, a body
 * that is not JSON) through onResponseString.
 */
public abstract class BaseRequest {

    private final String path;

    protected BaseRequest(String path) {
        this.path = path;
    }

    /**
     * The server URL of ysdkconf.ini (YSDK_URL) followed by this request's path.
     */
    protected String getBaseUrl() {
        // When YSDK_URL is missing, only the path is left, for example "/cloud/setting".
        return ConfigReader.getString("YSDK_URL", "") + path;
    }

    /**
     * Parameters every request carries, each led by "&".
     */
    protected String buildCommonParams(ePlatform platform, String openId) {
        // Each part starts with "&", so the caller's URL must already hold "?" and its own params,
        // for example "?appid=1" followed by "&openid=...&plat=1&version=...". openid and version
        // are encoded, while plat is the enum's number.
        return "&openid=" + UrlEncoder.encode(openId) + "&plat=" + platform.val()
                + "&version=" + UrlEncoder.encode(SdkContext.getInstance().getVersion());
    }

    /**
     * The whole URL; an empty string when it can't be built.
     */
    protected abstract String buildUrl();

    protected abstract void onResponseData(int retCode, JSONObject response);

    protected abstract void onResponseString(int retCode, String response);
}
