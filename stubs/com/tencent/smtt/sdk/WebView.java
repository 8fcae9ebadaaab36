// Stand-in for the X5 browser kernel's WebView (an outside SDK): hands everything on to Android's WebView.
// Like a real WebView, it refuses navigation from any thread but the one it was made on.
package com.tencent.smtt.sdk;

import android.content.Context;

public class WebView extends android.webkit.WebView {
    private final Thread owner = Thread.currentThread();

    public WebView(Context context) {
        super(context);
    }

    private void checkThread() {
        if (Thread.currentThread() != owner) {
            throw new RuntimeException("A WebView method was called on thread '" + Thread.currentThread().getName()
                    + "'. All WebView methods must be called on the same thread.");
        }
    }

    @Override
    public void goBack() {
        checkThread();
        super.goBack();
    }

    @Override
    public void goForward() {
        checkThread();
        super.goForward();
    }

    @Override
    public void reload() {
        checkThread();
        super.reload();
    }
}
