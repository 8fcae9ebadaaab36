// Stand-in for the X5 browser kernel's WebView (an outside SDK): hands everything on to Android's WebView.
package com.tencent.smtt.sdk;

import android.content.Context;

public class WebView extends android.webkit.WebView {
    public WebView(Context context) {
        super(context);
    }
}
