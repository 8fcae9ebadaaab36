// Stand-in for the backend's phone login service: sends SMS codes (the text goes to stdout and to
// an inbox per number, as the phone would show it), checks them once, and issues and refreshes the
// phone access and refresh tokens.
package com.tencent.ysdk.stub.backend;

import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class PhoneRoutes {
    static final long ACCESS_LIFE = 2 * 3600;
    static final long REFRESH_LIFE = 30 * 24 * 3600;

    /** Number prefixes of carrier types 1 (mobile), 2 (unicom) and 3 (telecom). */
    private static final String[] CARRIER_PREFIXES = {
            "134 135 136 137 138 139 147 150 151 152 157 158 159 172 178 182 183 184 187 188 195 197 198",
            "130 131 132 145 155 156 166 167 171 175 176 185 186 196",
            "133 149 153 162 173 177 180 181 189 190 191 193 199"};

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final AtomicInteger SEQ = new AtomicInteger();
    private static final Map<String, Sms> SENT = new ConcurrentHashMap<>();
    private static final Map<String, String> INBOX = new ConcurrentHashMap<>();
    private static final Map<String, Token> TOKENS = new ConcurrentHashMap<>();

    private static final class Sms {
        final String phone;
        final String code;
        final String seq;
        boolean checked;

        Sms(String phone, String code, String seq) {
            this.phone = phone;
            this.code = code;
            this.seq = seq;
        }
    }

    private static final class Token {
        final String openId;
        final long expire;
        final String refresh;

        Token(String openId, long expire, String refresh) {
            this.openId = openId;
            this.expire = expire;
            this.refresh = refresh;
        }
    }

    static void register(BackendServer server) {
        server.route("/auth/phone_sms", PhoneRoutes::sms);
        server.route("/auth/phone_verify_login", PhoneRoutes::verifyLogin);
    }

    /** The last code texted to this number, as its owner reads it on the phone. */
    public static String inbox(String phone) {
        return INBOX.get(phone);
    }

    private static String sms(Map<String, String> p) throws Exception {
        if ("check".equals(p.get("cmd"))) {
            Sms sms = SENT.get(String.valueOf(p.get("message_id")));
            if (sms == null || !sms.code.equals(p.get("sms_code"))) {
                return new JSONObject().put("ret", 1).put("flag", 3002).put("msg", "验证码错误").toString();
            }
            sms.checked = true;
            return new JSONObject().put("ret", 0).put("msg", "ok").put("openid", openId(sms.phone)).toString();
        }
        long start = System.currentTimeMillis();
        String phone = String.valueOf(p.get("phone"));
        if (!phone.matches("1\\d{10}")) {
            return new JSONObject().put("code", 1).put("status", "fail").put("message", "手机号无效").toString();
        }
        int carrier = 0;
        for (int i = 0; i < CARRIER_PREFIXES.length; i++) {
            if (CARRIER_PREFIXES[i].contains(phone.substring(0, 3))) {
                carrier = i + 1;
            }
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        String messageId = newToken();
        Sms sms = new Sms(phone, code, String.valueOf(SEQ.incrementAndGet()));
        SENT.put(messageId, sms);
        INBOX.put(phone, code);
        System.out.println("[backend] SMS to " + phone + ": verification code " + code + " (seq " + sms.seq + ")");
        JSONObject mask = new JSONObject().put("maskMobile", phone.substring(0, 3) + "****" + phone.substring(7))
                .put("carrierType", carrier).put("channelCarrierType", carrier).put("channel", 1);
        return new JSONObject().put("code", 0).put("status", "ok").put("message", "sent").put("msgId", messageId)
                .put("timeCost", System.currentTimeMillis() - start).put("sms_seq", sms.seq)
                .put("maskData", mask).toString();
    }

    /** login_type 1: a checked SMS; 2: SMS with its code; 3: a live access token; 4: a live refresh token. */
    private static String verifyLogin(Map<String, String> p) throws Exception {
        long now = System.currentTimeMillis() / 1000L;
        String type = String.valueOf(p.get("login_type"));
        if (type.equals("1") || type.equals("2")) {
            String messageId = String.valueOf(p.get("message_id"));
            Sms sms = SENT.get(messageId);
            if (sms != null && sms.seq.equals(p.get("sms_seq"))
                    && (type.equals("1") ? sms.checked : sms.code.equals(p.get("sms_code")))) {
                SENT.remove(messageId);
                return issue(openId(sms.phone), null, p);
            }
        } else if (type.equals("3")) {
            Token access = TOKENS.get(String.valueOf(p.get("atk")));
            Token refresh = TOKENS.get(String.valueOf(p.get("rtk")));
            if (access != null && access.expire >= now && refresh != null && String.valueOf(p.get("rtk")).equals(access.refresh)) {
                return answer(access.openId, p.get("atk"), access.expire, p.get("rtk"), refresh.expire, p);
            }
        } else if (type.equals("4")) {
            Token refresh = TOKENS.get(String.valueOf(p.get("rtk")));
            if (refresh != null && refresh.expire > now) {
                TOKENS.remove(String.valueOf(p.get("atk")));
                return issue(refresh.openId, p.get("rtk"), p);
            }
        }
        return new JSONObject().put("ret", 1).put("flag", 3100).put("msg", "login refused").toString();
    }

    /** New access token, and a new refresh token unless one is kept. */
    private static String issue(String openId, String refresh, Map<String, String> p) throws Exception {
        long now = System.currentTimeMillis() / 1000L;
        if (refresh == null) {
            refresh = newToken();
            TOKENS.put(refresh, new Token(openId, now + REFRESH_LIFE, null));
        }
        String access = newToken();
        TOKENS.put(access, new Token(openId, now + ACCESS_LIFE, refresh));
        return answer(openId, access, now + ACCESS_LIFE, refresh, TOKENS.get(refresh).expire, p);
    }

    private static String answer(String openId, String atk, long atkExpire, String rtk, long rtkExpire,
                                 Map<String, String> p) throws Exception {
        return new JSONObject().put("ret", 0).put("msg", "ok").put("openid", openId).put("atk", atk)
                .put("atk_expire", atkExpire).put("rtk", rtk).put("rtk_expire", rtkExpire)
                .put("reg_channel", p.get("channel")).toString();
    }

    private static String openId(String phone) {
        return UUID.nameUUIDFromBytes(("phone:" + phone).getBytes(StandardCharsets.UTF_8)).toString()
                .replace("-", "").toUpperCase();
    }

    private static String newToken() {
        return new BigInteger(128, RANDOM).toString(16);
    }
}
