/*
 * Lets a caller register a callback receiving a PhoneVerifyLoginRequest state and an untyped
 * result.
 */
package com.tencent.ysdk.shell;

public interface ResponseRegistry {

    public interface ResultCallback {
        void onResult(PhoneVerifyLoginRequest.RequestState requestState, Object result);
    }

    void registerCallback(ResultCallback resultCallback);
}
