/*
 * attachLoginUiConfig and attachController must both be called before startLogin, which reads the
 * platforms and reports clicks through the controller. Each startLogin builds a new dialog with
 * one button per configured platform. A click dismisses the dialog and logs in with that platform,
 * while a cancel runs onLoginUiClose, which reports the close to the controller.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.login.IYsdkInnerLoginController;
import com.tencent.ysdk.framework.login.YsdkLoginConfig;
import com.tencent.ysdk.module.user.IYSDKLoginUi;
import com.tencent.ysdk.shell.libware.ui.view.LoginButtonView;
import com.tencent.ysdk.shell.libware.ui.view.LoginMarginView;

import java.util.Locale;

/**
 * The SDK's login dialog: one button per platform of the config; a click logs in with that
 * platform, a cancel closes the login UI.
 */
public class YsdkLoginDialog implements IYSDKLoginUi {
    private YsdkLoginConfig config;
    private IYsdkInnerLoginController controller;
    private Dialog dialog;

    @Override
    public void attachLoginUiConfig(YsdkLoginConfig config) {
        this.config = config;
    }

    @Override
    public void attachController(IYsdkInnerLoginController controller) {
        this.controller = controller;
    }

    @Override
    public void startLogin(Activity activity) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16 dp in pixels; the minimum width is 15 of these, or 240 dp. At density 2, pad is 32 px
        // and the width is at least 480 px.
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setMinimumWidth(pad * 15);
        for (final ePlatform platform : config.getPlatforms()) {
            // A margin view goes between buttons, never before the first.
            if (root.getChildCount() > 0) {
                root.addView(new LoginMarginView(activity));
            }
            // E.g. QQ looks up the icon com_tencent_ysdk_login_icon_qq.
            String name = platform.name().toLowerCase(Locale.ROOT);
            LoginButtonView button = new LoginButtonView(activity);
            button.setLoginBackground("com_tencent_ysdk_login_btn_bg");
            button.setLoginIcon("com_tencent_ysdk_login_icon_" + name);
            button.setLoginText(platform.name());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dismiss does not fire the cancel listener, so a click reports no close.
                    dialog.dismiss();
                    controller.login(platform);
                }
            });
            root.addView(button);
        }
        dialog.setContentView(root);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                onLoginUiClose();
            }
        });
        dialog.show();
    }

    @Override
    public void onLoginUiClose() {
        // Works when no dialog was ever shown; the controller is told about the close either way.
        if (dialog != null) {
            dialog.dismiss();
        }
        controller.onLoginUiClose();
    }
}
