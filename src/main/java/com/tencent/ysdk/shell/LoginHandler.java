package com.tencent.ysdk.shell;

/**
 * Logs the host's user in for one login mode and answers through the callback.
 */
public interface LoginHandler {
    /**
     * The answer comes through loginCallback, success or failure, not as a return value.
     */
    void login(CgInfo cgInfo, LoginCallback loginCallback);
}
