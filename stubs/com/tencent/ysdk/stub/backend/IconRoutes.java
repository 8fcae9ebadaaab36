// Stand-in for the SDK backend's icon menu config and message box: answers computed from the user
// (openid, access token) and the game's package each request carries.
package com.tencent.ysdk.stub.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

public class IconRoutes {

    public static void register(BackendServer server) {
        server.route("/icon/myapp_game_assist_menu", params -> {
            JSONObject answer = new JSONObject();
            if (isEmpty(params.get("openid")) || isEmpty(params.get("access_token")) || isEmpty(params.get("pkg_name"))) {
                return answer.put("ret", 1).put("flag", 1001).put("msg", "not logged in").toString();
            }
            boolean unread = messages(params).length() > 0;
            JSONArray tabs = new JSONArray()
                    .put(new JSONObject().put("name", "测速").put("type", "speed").put("url", "ysdk://speed").put("source", 1))
                    .put(new JSONObject().put("name", "福利").put("type", "web").put("url", pageUrl("welfare", params))
                            .put("source", 1).put("red_point", unread));
            return answer.put("ret", 0).put("flag", 0).put("msg", "")
                    .put("icon_source", Integer.parseInt(params.get("pf")))
                    .put("switch_config", new JSONObject().put("icon_switch", 1))
                    .put("style_config", new JSONObject().put("icon_color", "#FF2D8CF0"))
                    .put("menu_config", new JSONObject().put("title", params.get("pkg_name")))
                    .put("icon_config", new JSONObject().put("name", "助手").put("version", params.get("icon_version")))
                    .put("tabs", tabs).toString();
        });
        server.route("/msgbox/get_msgs", params -> {
            JSONObject answer = new JSONObject();
            if (isEmpty(params.get("openid")) || isEmpty(params.get("pkg_name"))) {
                return answer.put("ret", 1).put("flag", 1001).put("msg", "no user").toString();
            }
            return answer.put("ret", 0).put("msgs", messages(params)).toString();
        });
    }

    /**
     * A greeting that closes by itself, then a message that links to the user's welfare page.
     */
    private static JSONArray messages(Map<String, String> params) throws Exception {
        String openId = params.get("openid");
        String id = Integer.toHexString((openId + params.get("pkg_name")).hashCode());
        return new JSONArray()
                .put(new JSONObject().put("msg_id", id + "-1").put("scene_id", "login").put("business_id", "greeting")
                        .put("text", "欢迎回来 " + openId.substring(0, Math.min(6, openId.length()))).put("show_delay_sec", 3))
                .put(new JSONObject().put("msg_id", id + "-2").put("scene_id", "login").put("business_id", "welfare")
                        .put("text", "今日福利已到账").put("button_text", "查看").put("button_url", pageUrl("welfare", params))
                        .put("auto_dismiss", true).put("show_delay_sec", 5));
    }

    private static String pageUrl(String page, Map<String, String> params) {
        return "http://127.0.0.1:" + BackendServer.PORT + "/h5/" + page + "?openid=" + params.get("openid")
                + "&pkg_name=" + params.get("pkg_name");
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
