/*
 * A LinearLayout that only inflates the login dialog's margin layout into itself, using the SDK
 * context rather than the constructor's context.
 */
package com.tencent.ysdk.shell.libware.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.tencent.ysdk.shell.ResUtil;
import com.tencent.ysdk.shell.framework.SdkContext;

/**
 * 登录弹窗中的 margin view，仅加载对应布局。
 */

public class LoginMarginView extends LinearLayout {

    public LoginMarginView(Context context) {
        super(context);
        LayoutInflater.from(SdkContext.getInstance().getContext()).inflate(ResUtil.getLayoutId("com_tencent_ysdk_login_margin_view_dialog"), this);
    }
}
