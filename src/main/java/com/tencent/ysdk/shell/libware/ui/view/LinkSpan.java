/*
 * A ClickableSpan that, when its text is tapped, dispatches a UrlPage for its URL through
 * ActionDispatcher and draws that text in the paint's link colour.
 */
package com.tencent.ysdk.shell.libware.ui.view;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.tencent.ysdk.shell.framework.SdkContext;
import com.tencent.ysdk.shell.ActionDispatcher;
import com.tencent.ysdk.shell.UrlPage;

public class LinkSpan extends ClickableSpan {

    private String url;

    public LinkSpan(String url) {
        super();
        this.url = url;
    }

    @Override
    public void onClick(@NonNull View widget) {
        // The activity is looked up at click time, not when the span is created.
        ActionDispatcher.dispatch(new UrlPage(SdkContext.getInstance().getCurrentActivity(), url));
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        // Clears the underline and the background colour; the text is drawn in the link colour.
        ds.setUnderlineText(false);
        ds.bgColor = 0x0;
        ds.setColor(ds.linkColor);
    }
}
