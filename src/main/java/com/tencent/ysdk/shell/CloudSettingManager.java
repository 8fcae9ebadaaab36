/*
 * Singleton that fetches the game's cloud settings for the current login record and serves them
 * through getSetting. sendConfigRequest builds a GET to /cloud/setting with the app id and common
 * params. A reply with ret 0 and a settings object replaces the whole stored map, while any
 * failure keeps the previous settings. getSetting returns null for a key absent from the last good
 * reply.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.cloud.ICloudSettingApi;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.SdkContext;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Asks the backend for the game's cloud settings and keeps the ones it answers with.
 */
public class CloudSettingManager implements ICloudSettingApi {
    private static final CloudSettingManager INSTANCE = new CloudSettingManager();
    /**
     * A concurrent map, so getSetting reads need no lock while the response handler rewrites it.
     */
    private final Map<String, String> settings = new ConcurrentHashMap<>();

    public static CloudSettingManager getInstance() {
        return INSTANCE;
    }

    public void sendConfigRequest() {
        final UserLoginRet record = UserApi.getInstance().getLoginRecord();
        RequestDispatcher.getInstance().send(new BaseRequest("/cloud/setting") {
            @Override
            protected String buildUrl() {
                return getBaseUrl() + "?appid=" + UrlEncoder.encode(SdkContext.getInstance().getAppId())
                        + buildCommonParams(ePlatform.getEnum(record.platform), record.open_id);
            }

            @Override
            protected void onResponseData(int retCode, JSONObject response) {
                JSONObject fetched = response.optJSONObject("settings");
                // optInt defaults to -1 here, so a reply without ret counts as a failure. Both
                // checks pass before anything is cleared, so a bad reply keeps the old settings.
                if (response.optInt("ret", -1) != 0 || fetched == null) {
                    YsdkLogger.warn("YSDK_CLOUD", "config request failed: " + response);
                    return;
                }
                // Clearing first drops keys the new reply no longer lists.
                settings.clear();
                for (Iterator<String> keys = fetched.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // Each value is stored in its string form; a number 30 becomes "30".
                    settings.put(key, fetched.optString(key));
                }
            }

            @Override
            protected void onResponseString(int retCode, String response) {
                YsdkLogger.warn("YSDK_CLOUD", "config request failed: " + retCode + " " + response);
            }
        });
    }

    @Override
    public String getSetting(String key) {
        return settings.get(key);
    }
}
