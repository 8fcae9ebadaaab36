// Stand-in for the backend's cloud-setting service: answers each app id with the settings held for
// it (none until a test or host puts some).
package com.tencent.ysdk.stub.backend;

import org.json.JSONObject;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CloudRoutes {
    /** Settings per app id. */
    public static final Map<String, Map<String, String>> SETTINGS = new ConcurrentHashMap<>();

    static void register(BackendServer server) {
        server.route("/cloud/setting", params -> {
            Map<String, String> settings = SETTINGS.get(String.valueOf(params.get("appid")));
            return new JSONObject().put("ret", 0)
                    .put("settings", new JSONObject(settings == null ? Collections.emptyMap() : settings))
                    .toString();
        });
    }
}
