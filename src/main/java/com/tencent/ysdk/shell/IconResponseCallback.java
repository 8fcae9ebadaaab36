package com.tencent.ysdk.shell;

/**
 * Receives the parsed answer of a GameAssistMenuRequest.
 */
public interface IconResponseCallback {
    /**
     * Typed as Object, so the receiver must know the response class.
     */
    void onResponse(Object response);
}
