/*
 * Carries a LoginHandler's answer: a result on success, or a code and message on failure.
 */
package com.tencent.ysdk.shell;

public interface LoginCallback {
    void onLoginSuccess(CgLoginResult result);

    void onLoginFail(int code, String message);
}
