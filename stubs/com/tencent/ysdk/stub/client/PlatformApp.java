// Stand-in for the QQ and WX apps, which can't be had here: each keeps its signed-in account on the
// device (created on first use) and, when a game asks for a login, hands back a one-time code for
// that account and the game's app id, signed so that the backend stand-in can check it.
package com.tencent.ysdk.stub.client;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.MessageDigest;
import java.util.UUID;

public class PlatformApp {
    private final SharedPreferences prefs;
    private final String appId;

    public PlatformApp(Context context, String platform, String appId) {
        prefs = context.getSharedPreferences("stub_app_" + platform, Context.MODE_PRIVATE);
        this.appId = appId;
    }

    /** The user agrees to log in to the game: "account.nonce.signature". */
    public String authorize() {
        String account = prefs.getString("account", null);
        if (account == null) {
            account = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("account", account).commit();
        }
        String nonce = Long.toHexString(System.nanoTime());
        return account + "." + nonce + "." + sign(appId, account, nonce);
    }

    public static String sign(String appId, String account, String nonce) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((appId + ":" + account + ":" + nonce).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                hex.append(String.format("%02x", digest[i]));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
