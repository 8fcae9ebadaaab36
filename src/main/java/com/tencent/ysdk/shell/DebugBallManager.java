/*
 * Adds a dark text badge with the SDK version to the top corner of an activity's decor view. It
 * marks the badge with a tag so a window never gets two.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.ysdk.shell.framework.SdkContext;

/**
 * Puts a small "YSDK debug" badge with the SDK version on an activity's window, once per window.
 */
public class DebugBallManager {
    private static final DebugBallManager INSTANCE = new DebugBallManager();
    private static final String TAG = "ysdk_debug_ball";

    public static DebugBallManager getInstance() {
        return INSTANCE;
    }

    public void showDebugIcon(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The tag lookup means repeated calls, such as one on every resume, add the badge only
        // once per window.
        if (decor.findViewWithTag(TAG) != null) {
            return;
        }
        TextView ball = new TextView(activity);
        ball.setTag(TAG);
        ball.setText("YSDK debug " + SdkContext.getInstance().getVersion());
        ball.setTextColor(Color.WHITE);
        ball.setBackgroundColor(Color.DKGRAY);
        ball.setPadding(12, 6, 12, 6);
        // The decor view is a FrameLayout, so these params place the badge at the top end, which
        // is top right in left-to-right layouts.
        decor.addView(ball, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }
}
