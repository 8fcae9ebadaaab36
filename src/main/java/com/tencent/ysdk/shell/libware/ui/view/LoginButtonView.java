/*
 * A login-method button that inflates a shared layout holding an icon and a text view, then lets
 * callers set the background, icon and text by resource name. Each setter posts its change to this
 * view's message queue, so the update runs on the UI thread later rather than at the call. Names
 * are resolved through ResUtil; if loading the background or icon throws, the error is logged and
 * the previous look stays.
 */
package com.tencent.ysdk.shell.libware.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.ysdk.shell.ResUtil;
import com.tencent.ysdk.shell.framework.SdkContext;
import com.tencent.ysdk.shell.YsdkLogger;

/**
 * 登录方式按钮：可设置背景、图标和文字。
 */

public class LoginButtonView extends LinearLayout {

    private static final String TAG = "YSDK." + LoginButtonView.class.getSimpleName();

    private ImageView iconView;
    private TextView textView;

    public LoginButtonView(Context context) {
        super(context);
        // The layout is inflated with the SDK context rather than the constructor's context and
        // attached directly under this layout.
        LayoutInflater.from(SdkContext.getInstance().getContext()).inflate(ResUtil.getLayoutId("com_tencent_ysdk_login_dialog_common_login_btn"), this);
        iconView = findViewById(ResUtil.getId("com_tencent_ysdk_login_dialog_common_login_icon"));
        textView = findViewById(ResUtil.getId("com_tencent_ysdk_login_dialog_common_login_text"));
    }

    public void setLoginBackground(@NonNull final String background) {
        this.post(new Runnable() {
            @SuppressWarnings("deprecation")
            @Override
            public void run() {
                try {
                    // Uses the older single-argument getDrawable, hence the suppressed warning; an
                    // unknown name or missing drawable ends in the catch below.
                    Drawable btnBg = SdkContext.getInstance().getContext().getResources().getDrawable(ResUtil.getDrawableId(background));
                    LoginButtonView.this.setBackgroundDrawable(btnBg);
                } catch (Throwable e) {
                    YsdkLogger.error(TAG, "updateLoginBg fail " + e.getMessage());
                }
            }
        });
    }

    public void setLoginIcon(@Nullable final String icon) {
        // A null or empty name hides the icon at once, without posting.
        if (TextUtils.isEmpty(icon)) {
            iconView.setVisibility(GONE);
        } else {
            this.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        iconView.setImageResource(ResUtil.getDrawableId(icon));
                    } catch (Throwable e) {
                        YsdkLogger.error(TAG, "updateLoginIcon fail " + e.getMessage());
                    }
                }
            });
        }
    }

    public void setLoginText(@NonNull final String text) {
        this.post(new Runnable() {
            @Override
            public void run() {
                textView.setText(text);
            }
        });
    }

}
