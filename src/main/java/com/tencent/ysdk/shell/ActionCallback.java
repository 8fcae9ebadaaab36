/*
 * Callback interface with a single no-argument method that is called when an action completes.
 */
package com.tencent.ysdk.shell;

public interface ActionCallback {

    void onComplete();

}
