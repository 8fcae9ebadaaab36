package com.tencent.ysdk.shell.framework;

/**
 * The session of the logged-in user: begun when a platform module logs a user in, ended on logout.
 */
public class SessionManager {
    private static final SessionManager INSTANCE = new SessionManager();
    private String openId = "";

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public void onLogin(String openId) {
        // Stored as given; logout resets it to "", so an empty id means no user is logged in.
        this.openId = openId;
    }

    public void onLogout() {
        openId = "";
    }

    public String getOpenId() {
        return openId;
    }
}
