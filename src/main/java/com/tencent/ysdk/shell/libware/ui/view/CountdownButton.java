/*
 * A text button that, when clicked while idle, greys its text and shows a 30-second countdown
 * after it, then restores the text and blue colour when time runs out. A java.util.Timer task
 * fires every second on a background thread and hands label updates to the current activity's UI
 * thread. The counting flag and startMillis are shared by those threads and the click handler.
 * Clicks during a countdown go to the listener's onClickWhileCounting instead of restarting it.
 */
package com.tencent.ysdk.shell.libware.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.tencent.ysdk.shell.framework.SdkContext;
import com.tencent.ysdk.shell.YsdkLogger;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 倒计时按钮：点击后文字变为灰色，并在原文字后显示剩余秒数(30s)，每隔1秒减1；时间变为0时，文字恢复蓝色和原文字。
 */

public class CountdownButton extends TextView {

    private String originalText;
    private Timer timer;
    private CountdownTask task;
    private long startMillis;
    private boolean counting;
    private CountdownListener listener;
    @ColorInt
    private static final int ACTIVE_TEXT_COLOR = Color.parseColor("#ff0080ff");//文字有效颜色
    @ColorInt
    private static final int COUNTDOWN_TEXT_COLOR = Color.parseColor("#730080ff");//文字无效灰色

    public CountdownButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Read once here; stop and reset put this text back, and each tick appends the seconds to
        // it.
        originalText = getText().toString();
        setTextColor(ACTIVE_TEXT_COLOR);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // While counting, a click neither restarts the timer nor calls onClick.
                if (counting) {
                    if (listener != null) {
                        listener.onClickWhileCounting(CountdownButton.this);
                    }
                } else {
                    start();
                    if (listener != null) {
                        listener.onClick(CountdownButton.this);
                    }
                }
            }
        });
    }

    public void setCountdownListener(CountdownListener listener) {
        this.listener = listener;
    }

    public synchronized void reset() {
        stop();
        // stop() sets the active colour, so the grey colour must be applied after it; reset leaves
        // the button disabled.
        setEnabled(false);
        setTextColor(COUNTDOWN_TEXT_COLOR);
        setText(originalText);
    }

    public synchronized void start() {
        counting = true;
        if (timer != null) {
            timer.cancel();
        }
        if (task != null) {
            task.cancel();
        }
        // A cancelled Timer cannot schedule again, so each start makes a new one, after cancelling
        // the old timer and task so only one countdown ticks.
        timer = new Timer();
        startMillis = System.currentTimeMillis();
        task = new CountdownTask();
        // No initial delay: with an activity present, the first tick shows 30s at once, then one
        // tick follows every 1000 ms.
        timer.schedule(task, 0, 1000);
        setTextColor(COUNTDOWN_TEXT_COLOR);
    }

    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
        }
        if (task != null) {
            task.cancel();
        }
        counting = false;
        setText(originalText);
        setTextColor(ACTIVE_TEXT_COLOR);
    }

    private class CountdownTask extends TimerTask {

        @Override
        public void run() {
            Activity activity = SdkContext.getInstance().getCurrentActivity();
            // Ticks with no current activity or a finishing one are skipped, so the label does not
            // update until an activity is available again. Once the time is up, the timer ends
            // and the button is put back when it can run on the UI thread again.
            if (activity == null || activity.isFinishing()) {
                if (System.currentTimeMillis() - startMillis >= 30 * 1000) {
                    timer.cancel();
                    post(new Runnable() {
                        public void run() {
                            stop();
                        }
                    });
                }
                return;
            }
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // A tick queued before stop() changes nothing.
                    if (!counting) {
                        return;
                    }
                    // Computed from elapsed wall time rather than a tick count: after 2,400 ms,
                    // ceil(27,600 / 1000.0) = 28. Once 30,000 ms have passed the value is 0 or
                    // below and the countdown ends.
                    int leaveSecond = (int) Math.ceil((30 * 1000 - (System.currentTimeMillis() - startMillis)) / 1000.0);
                    YsdkLogger.debug("YSDK.Phone", "leaveSecond= " + leaveSecond);
                    setText(originalText + "(" + leaveSecond + "s)");
                    if (leaveSecond > 0) {
                        return;
                    }
                    if (timer != null) {
                        timer.cancel();
                        setText(originalText);
                        setTextColor(ACTIVE_TEXT_COLOR);
                        // Clearing the flag lets the next click start a new countdown.
                        counting = false;
                    }
                }
            });
        }
    }

    public interface CountdownListener {
        void onClick(View v);

        void onClickWhileCounting(View v);
    }
}
