/*
 * Requests the game assist menu from the /icon/myapp_game_assist_menu endpoint for one user and
 * platform, and passes the parsed IconConfigResponse to the callback. buildUrl assembles the query
 * from the package name, the access token, the icon version from IconManager, the open app id and
 * the platform value. It then appends common parameters built from the platform and the open id.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.SdkContext;

import org.json.JSONObject;

public class GameAssistMenuRequest extends BaseRequest {
    private ePlatform platform;
    private String openId;
    private String accessToken;
    /**
     * May be null; the response is then parsed and dropped.
     */
    private IconResponseCallback listener;

    public GameAssistMenuRequest(ePlatform platform, String openId, String accessToken, IconResponseCallback listener) {
        super("/icon/myapp_game_assist_menu");
        this.platform = platform;
        this.openId = openId;
        this.accessToken = accessToken;
        this.listener = listener;
    }

    @Override
    protected void onResponseData(int retCode, JSONObject response) {
        // Both response paths parse into a fresh IconConfigResponse, and the callback gets it even
        // when retCode signals failure.
        ServerResponse iconResponse = new IconConfigResponse();
        iconResponse.onResponseData(retCode, response);
        if (listener != null) {
            listener.onResponse(iconResponse);
        }
    }

    @Override
    protected void onResponseString(int retCode, String response) {
        ServerResponse iconResponse = new IconConfigResponse();
        iconResponse.onResponseString(retCode, response);
        if (listener != null) {
            listener.onResponse(iconResponse);
        }
    }


    @Override
    protected String buildUrl() {
        StringBuilder url = new StringBuilder();//拼接的值不用线程安全
        {
            // Fields are appended in a fixed order. Only pkg_name and access_token are
            // URL-encoded; the icon version, open app id and platform value go in as they are.
            url.append("cmd").append("=").append("get_game_menu");
            url.append("&").append("pkg_name").append("=").append(
                    UrlEncoder.encode(SdkContext.getInstance().getApplication().getPackageName()));
            url.append("&").append("access_token").append("=")
                    .append(UrlEncoder.encode(accessToken));
            url.append("&").append("icon_version").append("=")
                    .append(IconManager.getInstance().getIconVersion());

            url.append("&").append("openappid").append("=").
                    append(SdkContext.getInstance().getOpenAppId());

            url.append("&").append("pf").append("=").
                    append(platform.val());
        }
        // 日志中不输出access_token
        YsdkLogger.info(url.toString().replace("access_token=" + UrlEncoder.encode(accessToken), "access_token=***"));

        // Common parameters are appended after the log line, so they never reach the log. If
        // building them throws, the method returns an empty string instead of a partial URL.
        try {
            url.append(buildCommonParams(platform, openId));
        } catch (Exception e) {
            e.printStackTrace();
            YsdkLogger.error("YSDK_DOCTOR", "获取URL通用参数异常");
            return "";
        }

        return this.getBaseUrl() + "?" + url.toString();
    }
}
