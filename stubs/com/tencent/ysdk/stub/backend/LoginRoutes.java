// Stand-in for the SDK backend's QQ/WX login: checks the code the platform app stand-in signed
// (each code once) and issues the user's open id, tokens, pf and pf_key, all computed from the request.
package com.tencent.ysdk.stub.backend;

import com.tencent.ysdk.stub.client.PlatformApp;

import org.json.JSONObject;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class LoginRoutes {
    private static final Set<String> USED_CODES = ConcurrentHashMap.newKeySet();

    public static void register(BackendServer server) {
        server.route("/user/platform_login", params -> {
            String appId = params.get("appid");
            String[] code = String.valueOf(params.get("code")).split("\\.");
            JSONObject answer = new JSONObject();
            if (code.length != 3 || !code[2].equals(PlatformApp.sign(appId, code[0], code[1]))) {
                return answer.put("ret", 1).put("flag", 1101).put("msg", "invalid code").toString();
            }
            if (!USED_CODES.add(params.get("code"))) {
                return answer.put("ret", 1).put("flag", 1102).put("msg", "code already used").toString();
            }
            boolean qq = "1".equals(params.get("plat"));
            long now = System.currentTimeMillis() / 1000;
            long life = qq ? 7 * 86400L : 7200L;
            String openId = PlatformApp.sign(appId, code[0], "openid").toUpperCase();
            String pf = (qq ? "desktop_m_qq-" : "desktop_m_wx-") + params.get("channel") + "-android-" + appId;
            answer.put("ret", 0).put("flag", 0).put("msg", "")
                    .put("open_id", openId)
                    .put("access_token", PlatformApp.sign(appId, params.get("code"), "atk"))
                    .put("access_token_expire", now + life)
                    .put(qq ? "pay_token" : "refresh_token", PlatformApp.sign(appId, params.get("code"), qq ? "ptk" : "rtk"))
                    .put(qq ? "pay_token_expire" : "refresh_token_expire", qq ? now + life : now + 30 * 86400L)
                    .put("pf", pf)
                    .put("pf_key", PlatformApp.sign(appId, openId, pf))
                    .put("regc", params.get("channel"))
                    .put("nickname", (qq ? "qq_" : "wx_") + openId.substring(0, 6));
            return answer.toString();
        });
    }
}
