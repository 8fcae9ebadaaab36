/*
 * Contract for requesting phone OAuth tokens, with results reported to a ResultCallback as an
 * integer error code.
 */
package com.tencent.ysdk.shell;

public interface PhoneOauthListener {

    void setResultCallback(PhoneOauthListener.ResultCallback resultCallback);

    void requestTokenList(PhoneOauthTokenRequest request, PhoneOauthListener.ResultCallback resultCallback);


    interface ResultCallback extends GameEventCallback {

        void onResult(int errorCode);
    }
}
