// Stand-in for the backend's anti-addiction and real-name service. A user it has not certified
// (registered by real name) is a visitor; a visitor whose play time, counted from the start and end
// reports it gets, reaches the limit it is given is sent an instruction to stop.
package com.tencent.ysdk.stub.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class AntiAddictionRoutes {
    /** The visitor's play-time limit in seconds. */
    public static volatile long visitorLimitSeconds = 3600;
    public static final Set<String> CERTIFIED = ConcurrentHashMap.newKeySet();
    private static final Map<String, Long> PLAYED = new ConcurrentHashMap<>();
    private static final Map<String, Long> STARTED = new ConcurrentHashMap<>();
    /** Instructions the game reported as carried out: "openid rule type time". */
    public static final Set<String> EXECUTED = ConcurrentHashMap.newKeySet();

    static void register(BackendServer server) {
        server.route("/antiaddiction/certification", params -> answer(params.get("openid")));
        server.route("/antiaddiction/register", params -> {
            CERTIFIED.add(params.get("openid"));
            return answer(params.get("openid"));
        });
        server.route("/antiaddiction/play", params -> {
            String openId = params.get("openid");
            long now = System.currentTimeMillis() / 1000;
            if ("start".equals(params.get("action"))) {
                STARTED.put(openId, now);
            } else {
                Long start = STARTED.remove(openId);
                PLAYED.merge(openId, start == null ? 0 : now - start, Long::sum);
            }
            return answer(openId);
        });
        server.route("/antiaddiction/execute", params -> {
            EXECUTED.add(params.get("openid") + " " + params.get("rule") + " " + params.get("type") + " "
                    + params.get("time"));
            return answer(params.get("openid"));
        });
    }

    private static String answer(String openId) throws Exception {
        if (openId == null || openId.isEmpty()) {
            return new JSONObject().put("ret", 1).put("msg", "no user").toString();
        }
        boolean certified = CERTIFIED.contains(openId);
        JSONArray instructions = new JSONArray();
        long played = PLAYED.getOrDefault(openId, 0L);
        if (!certified && played >= visitorLimitSeconds) {
            instructions.put(new JSONObject().put("type", 1).put("title", "play time over")
                    .put("msg", "a visitor may play " + visitorLimitSeconds + " s; played " + played + " s")
                    .put("modal", 1).put("ruleName", "visitor_time_limit").put("ruleFamily", "visitor"));
        }
        return new JSONObject().put("ret", 0).put("msg", certified ? "certified" : "visitor")
                .put("certified", certified).put("instructions", instructions).toString();
    }
}
