/*
 * Floating-window panel that runs a network speed test and offers a game-acceleration button.
 * Starting a test sets testRunning, plays an animation and hands a SpeedTestListener to
 * SpeedAccSupport. Progress updates the live loss-rate figure, and a result or error clears
 * testRunning and fills or blanks the detail rows on the main thread. An auto-start flag in the
 * YSDK_MENU preferences, mirrored by a checkbox, decides whether showing the window starts a test.
 * Acceleration support is checked at construction and on each activity resume while attached,
 * which switches between the started icon and the start button with tips.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.ysdk.shell.framework.ActivityLifecycleAdapter;
import com.tencent.ysdk.shell.framework.SdkContext;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class SpeedTestView extends FrameLayout implements AccelerateViewHolder {
    /**
     * Though typed as a TextView, it displays the test animation as its background and the live
     * loss rate as its text.
     */
    private TextView speedTestIv;
    /**
     * Taken from speedTestIv's background in initView; it is started by startSpeedTest and stopped
     * when a result is shown.
     */
    private AnimationDrawable speedTestAnimation;
    private TextView startSpeedTestTv;


    /**
     * Holds the detail rows; it is hidden until a result or an error arrives.
     */
    private LinearLayout netDetailLayout;

    private TextView netTypeTv;
    private TextView netDelayTv;
    private ImageView networkStrengthIv;
    private TextView networkStrengthTv;
    private TextView netLossRateTv;
    private TextView wifiDelayTv;
    private TextView highLatencyTv;
    private ImageView retestIv;

    private ImageView gameAccStartedIv;
    private TextView startGameAccTv;
    private TextView tipsTv;

    private CheckBox autoStartCheckBox;

    /**
     * Main-looper handler created lazily by runOnUiThread.
     */
    private Handler uiHandler;

    /**
     * Set by startSpeedTest and cleared by onResult or onError. While it is true, onWindowShown
     * and setAutoStart do not start another test.
     */
    private boolean testRunning = false;

    private boolean accelerateAvailable = false;

    /**
     * Set through setListener. While it is null, a start click is reported as NO_LISTENER and
     * clicks on the started icon do nothing.
     */
    private AccelerateListener actionListener;

    /**
     * Supplies icon and tab fields for every report; it may be null, and reports then omit those
     * fields.
     */
    private AccelerateParams iconTab;

    /**
     * When non-null, it receives each progress value, result and error alongside the panel.
     */
    private AccelerationListener accelerationListener;

    /**
     * Registered on attach and unregistered on detach, so support is rechecked only while the
     * panel is in a window.
     */
    private ActivityLifecycleAdapter resumeCallbacks;


    /**
     * Inflates through the SDK context rather than the given context, wires the views, and sets
     * the acceleration views from a first support check.
     */
    public SpeedTestView(@NonNull Context context, AccelerateParams iconTab) {
        super(context);
        this.iconTab = iconTab;
        LayoutInflater.from(SdkContext.getInstance().getContext()).inflate(ResUtil.getLayoutId("com_tencent_ysdk_speed_test_layout"), this);
        // Must run before updateAccelerateState, which uses the views looked up here.
        initView();
        accelerateAvailable = isAccelerateSupported();

        // Support is checked again on every activity resume while the panel is shown, so
        // installing or enabling acceleration outside the app updates the panel.
        resumeCallbacks = new ActivityLifecycleAdapter() {
            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                super.onActivityResumed(activity);

                // Activity lifecycle callbacks arrive on the main thread, so the views are updated
                // directly.
                accelerateAvailable = isAccelerateSupported();
                updateAccelerateState(accelerateAvailable);
            }
        };
        updateAccelerateState(accelerateAvailable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The Application keeps registered callbacks, so registering only while attached keeps it
        // from holding this view after detach.
        SdkContext.getInstance().getApplication().registerActivityLifecycleCallbacks(resumeCallbacks);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SdkContext.getInstance().getApplication().unregisterActivityLifecycleCallbacks(resumeCallbacks);
    }

    /**
     * Fetches network type and strength, then reveals the result rows, stops the animation, and
     * fills in loss rate, delay and high-latency values. Percentages show two decimals, and delay
     * is rounded to whole milliseconds, for example 12.6 shows as 13ms.
     */
    private void showSpeedResult(final float delay, final float lossRate, final float highLatency) {
        SpeedAccSupport.getNetworkInfo(getContext(), new SpeedTestResultCallback() {
            @Override
            public void onNetworkInfo(int netWorkType, int strength) {

                netTypeTv.setVisibility(View.VISIBLE);
                networkStrengthIv.setVisibility(View.VISIBLE);
                networkStrengthTv.setVisibility(View.VISIBLE);
                netDetailLayout.setVisibility(View.VISIBLE);
                retestIv.setVisibility(View.VISIBLE);
                speedTestIv.setVisibility(View.GONE);
                speedTestAnimation.stop();

                String textColor = "#0080FF";

                // Text is blue only when both values are at most 1. For example, loss 0.5 with
                // high latency 1.2 gives orange, and loss 1.0 with 1.0 gives blue. A NaN in either
                // value also fails the test and gives orange.
                if (!(lossRate <= 1 && highLatency <= 1)) {
                    textColor = "#F08C00";
                }

                int color = Color.parseColor(textColor);
                netLossRateTv.setTextColor(color);
                wifiDelayTv.setTextColor(color);
                highLatencyTv.setTextColor(color);

                netLossRateTv.setText(String.format("%.2f%%", lossRate));
                wifiDelayTv.setText(String.format("%.0fms", delay));
                highLatencyTv.setText(String.format("%.2f%%", highLatency));

                updateNetStrengthIcon(strength);


                // 1 is WiFi, 0 is no network, anything else is mobile
                if (netWorkType == 1) {
                    netTypeTv.setText(String.format("网络类型: %s", "WiFi"));
                    netDelayTv.setText("WiFi通道延迟");
                } else if (netWorkType == 0) {
                    netTypeTv.setVisibility(View.GONE);
                    networkStrengthIv.setVisibility(View.GONE);
                    networkStrengthTv.setVisibility(View.GONE);
                } else {
                    netTypeTv.setText(String.format("网络类型: %s", "移动网络"));
                    netDelayTv.setText("移动网络延迟");
                }

                updateNetStrengthIcon(strength);

                // The retest button's exposure is reported each time a result is shown.
                Map<String, String> params = new HashMap<>();
                params.put("uni_button_title", "重测一次");
                reportEvent("YSDK_Icon_Button_Retest_Exposure", params);
            }
        });

    }

    /**
     * Levels 1 to 5 select the matching drawable. Any other value, such as 0 or 6, leaves
     * imageResId at -1 and hides the icon.
     */
    private void updateNetStrengthIcon(int strength) {


        int imageResId = -1;
        switch (strength) {
            case 1:
                imageResId = ResUtil.getDrawableId("com_tencent_ysdk_icon_net_strength_1");
                break;
            case 2:
                imageResId = ResUtil.getDrawableId("com_tencent_ysdk_icon_net_strength_2");
                break;
            case 3:
                imageResId = ResUtil.getDrawableId("com_tencent_ysdk_icon_net_strength_3");
                break;
            case 4:
                imageResId = ResUtil.getDrawableId("com_tencent_ysdk_icon_net_strength_4");
                break;
            case 5:
                imageResId = ResUtil.getDrawableId("com_tencent_ysdk_icon_net_strength_5");
                break;

        }
        if (imageResId == -1) {
            networkStrengthIv.setVisibility(GONE);
        } else {
            networkStrengthIv.setVisibility(VISIBLE);
            networkStrengthIv.setImageResource(imageResId);
        }
    }

    /**
     * Builds a Show-type float-window report with error code 0 and fixed method and module names.
     * A null params becomes a new map, and the caller's map is modified in place. When iconTab is
     * set, it adds icon name, tab source and red-point status.
     */
    private void reportEvent(String event, Map params) {
        ReportManager.ReportEventBuilder builder = new ReportManager.ReportEventBuilder();
        builder.setEventName(event);
        builder.setErrorCode(0);
        builder.setMethodName("exposureFloatWindow");
        builder.setScene(ReportScene.FloatWindow);
        builder.setReportFlag("1");
        builder.setActionType(ActionType.Show);
        builder.setModuleName("floatWindow");
        if (params == null) {
            params = new HashMap();
        }
        builder.setParams(params);
        if (iconTab != null) {
            params.put("iconName", iconTab.getIconName());

            // The tab provider is held weakly and may already be collected; tab_tag is then left
            // out.
            WeakReference<TabTagProvider> tabTagProviderWeakReference = iconTab.getTabReference();
            if (tabTagProviderWeakReference != null) {
                TabTagProvider tagProvider = tabTagProviderWeakReference.get();
                if (tagProvider != null) {
                    params.put("tab_tag", tagProvider.getTag());
                }
            }
            params.put("tab_source", String.valueOf(iconTab.getTabSource()));
            params.put("redpoint_status", iconTab.hasRedPoint() ? "1" : "0");
        }
        ReportManager.send(builder);
    }

    /**
     * Formats the integer as, for example, "37%", with the digits at 28dp and the percent sign at
     * 18dp. For "37%" (length 3), the big span covers characters 0 to 2 and the small span covers
     * 2 to 3. Only setText is posted to the main looper; the spans are built on the calling
     * thread.
     */
    private void showLossRate(int lossRate) {
        String lossStr = String.format("%d%%", lossRate);
        final SpannableString spannableString = new SpannableString(lossStr);
        AbsoluteSizeSpan bigSpan = new AbsoluteSizeSpan(DisplayUtil.dp2px(getContext(), 28));
        AbsoluteSizeSpan smallSpan = new AbsoluteSizeSpan(DisplayUtil.dp2px(getContext(), 18));
        spannableString.setSpan(bigSpan, 0, lossStr.length() - 1, Spannable.SPAN_POINT_MARK);
        spannableString.setSpan(smallSpan, lossStr.length() - 1, lossStr.length(), Spannable.SPAN_POINT_MARK);


        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                speedTestIv.setText(spannableString);
            }
        });
    }

    /**
     * Saves the choice first, then does nothing more while a test runs. Otherwise turning it on
     * hides the start button and starts a test at once, and turning it off shows the start button.
     */
    private void setAutoStart(boolean autoStart) {
        saveAutoStart(autoStart);
        if (testRunning) {
            return;
        }

        if (autoStart) {
            startSpeedTestTv.setVisibility(View.GONE);
            startSpeedTest();
        } else {
            startSpeedTestTv.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Returns true when the key is unset, and false when no SDK context exists to open
     * preferences.
     */
    private boolean isAutoAccelerate() {
        final SharedPreferences prefs = getMenuPrefs();
        if (prefs == null) {
            return false;
        }
        return prefs.getBoolean("key_key_auto_accelerate", true);
    }

    @Nullable
    private SharedPreferences getMenuPrefs() {
        Context context = SdkContext.getInstance().getContext();
        if (context == null) {
            return null;
        }

        return context.getSharedPreferences("YSDK_MENU", Context.MODE_PRIVATE);
    }

    private void saveAutoStart(boolean autoStart) {
        final SharedPreferences prefs = getMenuPrefs();
        if (prefs == null) {
            return;
        }
        PrefsUtil.putBoolean(prefs, "key_key_auto_accelerate", autoStart);
    }

    private void hideResultViews() {
        netTypeTv.setVisibility(GONE);
        networkStrengthIv.setVisibility(GONE);
        networkStrengthTv.setVisibility(GONE);
        netDetailLayout.setVisibility(GONE);
        retestIv.setVisibility(GONE);
    }

    /**
     * Any Throwable counts as unsupported, so the panel falls back to showing the start button and
     * tips.
     */
    private boolean isAccelerateSupported() {
        try {
            return SpeedAccSupport.isAccelerateSupported(getContext().getApplicationContext());
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Reports exposure of the acceleration button and of the auto-test switch, taking the switch
     * state from saved preferences rather than from the checkbox.
     */
    private void reportButtonExposures() {
        Map<String, String> params = new HashMap<>();
        params.put("uni_button_title", "游戏加速");
        reportEvent("YSDK_Icon_Button_GameSpeed_Exposure", params);

        boolean autoStart = isAutoAccelerate();

        Map<String, String> paramsForCheckBox = new HashMap<>();
        paramsForCheckBox.put("uni_button_title", "自动测速开关");
        paramsForCheckBox.put("switch_status", autoStart ? "开启" : "关闭");
        reportEvent("YSDK_Icon_Button_AutoTestSwitch_Exposure", paramsForCheckBox);
    }

    /**
     * A toast failure is swallowed so the layout still switches to the error state. The detail
     * rows and retest button are shown, network type and strength are hidden, and all three values
     * read "..." in translucent white.
     */
    private void showNetworkError() {

        try {
            Toast.makeText(getContext(), "网络异常请重试", Toast.LENGTH_LONG).show();
        } catch (Exception e) {

        }

        speedTestIv.setVisibility(GONE);
        netDetailLayout.setVisibility(VISIBLE);
        retestIv.setVisibility(VISIBLE);
        netTypeTv.setVisibility(GONE);
        networkStrengthIv.setVisibility(GONE);
        networkStrengthTv.setVisibility(GONE);
        netLossRateTv.setText("...");
        netLossRateTv.setTextColor(Color.parseColor("#99FFFFFF"));
        wifiDelayTv.setText("...");
        wifiDelayTv.setTextColor(Color.parseColor("#99FFFFFF"));
        highLatencyTv.setText("...");
        highLatencyTv.setTextColor(Color.parseColor("#99FFFFFF"));


        Map<String, String> params = new HashMap<>();
        params.put("uni_button_title", "重测一次");
        reportEvent("YSDK_Icon_Button_Retest_Exposure", params);
    }

    @Override
    public View getView() {
        return this;
    }

    public void setListener(AccelerateListener callback) {
        this.actionListener = callback;
    }

    /**
     * Always posts, even when already on the main thread, so the runnable runs after the current
     * message.
     */
    public void runOnUiThread(Runnable runnable) {
        if (uiHandler == null) {
            uiHandler = new Handler(Looper.getMainLooper());
        }
        uiHandler.post(runnable);
    }


    @Override
    public void onWindowShown(boolean shown) {
        if (shown) {
            reportButtonExposures();

            if (testRunning) {
                return;
            }

            boolean autoStart = autoStartCheckBox.isChecked();
            if (autoStart) {
                startSpeedTest();
            }
        }
    }

    /**
     * When supported, only the started icon is shown. When unsupported, the started icon is hidden
     * and the tips and start button are shown.
     */
    public void updateAccelerateState(boolean supported) {
        if (supported) {
            gameAccStartedIv.setVisibility(View.VISIBLE);
            tipsTv.setVisibility(View.GONE);
            startGameAccTv.setVisibility(View.GONE);

        } else {
            gameAccStartedIv.setVisibility(View.GONE);
            tipsTv.setVisibility(View.VISIBLE);
            startGameAccTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up each view by resource name through ResUtil and restores the checkbox from the saved
     * flag. The start button is made visible only when auto-start is off.
     */
    public void initView() {
        RelativeLayout rootView = findViewById(ResUtil.getId("root_view"));

        netDetailLayout = findViewById(ResUtil.getId("net_detail_ll"));
        autoStartCheckBox = findViewById(ResUtil.getId("auto_start_speed_test_cb"));
        boolean autoStartSpeed = isAutoAccelerate();
        YsdkLogger.debug("YSDK", "initView autoStartSpeed= " + autoStartSpeed);
        // setChecked runs before the change listener is attached further down. Restoring the saved
        // state therefore does not save, report or start a test.
        autoStartCheckBox.setChecked(autoStartSpeed);
        TextView autoStartSpeedTestTv = findViewById(ResUtil.getId("auto_start_speed_test_tv"));
        startSpeedTestTv = findViewById(ResUtil.getId("start_speed_test_tv"));
        if (!autoStartSpeed) {
            startSpeedTestTv.setVisibility(VISIBLE);
        }
        netTypeTv = findViewById(ResUtil.getId("net_type_tv"));
        netDelayTv = findViewById(ResUtil.getId("net_delay_tv"));

        networkStrengthIv = findViewById(ResUtil.getId("network_strength_iv"));
        networkStrengthTv = findViewById(ResUtil.getId("network_strength_tv"));

        netLossRateTv = findViewById(ResUtil.getId("net_loss_rate_tv"));
        wifiDelayTv = findViewById(ResUtil.getId("wifi_delay_tv"));
        highLatencyTv = findViewById(ResUtil.getId("high_latency_probability_tv"));
        retestIv = findViewById(ResUtil.getId("retest_speed_tv"));

        gameAccStartedIv = findViewById(ResUtil.getId("game_acc_started_tv"));
        startGameAccTv = findViewById(ResUtil.getId("start_game_acc_tv"));
        tipsTv = findViewById(ResUtil.getId("tips_tv"));

        speedTestIv = findViewById(ResUtil.getId("speed_test_iv"));
        speedTestIv.setBackgroundResource(ResUtil.getDrawableId("com_tencent_ysdk_speed_test_animation"));
        // The background is set first so that getBackground returns the drawable; the cast
        // requires that resource to be an animation drawable.
        speedTestAnimation = (AnimationDrawable) (speedTestIv.getBackground());

        TextView netLossRateDescTv = findViewById(ResUtil.getId("net_loss_rate_des_tv"));
        TextView highLatencyDescTv = findViewById(ResUtil.getId("high_latency_des_tv"));



        // Reports the listener's start result, or NO_LISTENER when no listener is set, together
        // with the button title.
        startGameAccTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AccelerateResult startResult = null;
                if (actionListener != null) {
                    startResult = actionListener.startAccelerate();
                } else {
                    startResult = AccelerateResult.NO_LISTENER;
                }
                Map<String, String> params = new HashMap<>();
                AccelerateResult.fillReportParams(params, startResult);
                params.put("uni_button_title", "游戏加速");
                reportEvent("YSDK_Icon_Button_GameSpeed_Click", params);
            }
        });

        gameAccStartedIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onAcceleratedClick();
                }
            }
        });

        // Starts a new test even while one is running, because startSpeedTest stops the running
        // test first; it then notifies the listener and reports the click.
        retestIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startSpeedTest();

                if (actionListener != null) {
                    actionListener.onRetest();
                }


                Map<String, String> params = new HashMap<>();
                params.put("uni_button_title", "重测一次");
                reportEvent("YSDK_Icon_Button_Retest_Click", params);
            }
        });
        // Hides itself before starting, because nothing else brings it back until auto-start is
        // turned off.
        startSpeedTestTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startSpeedTestTv.setVisibility(View.GONE);
                startSpeedTest();
            }
        });

        // Runs on each toggle after initView: it saves the state, possibly starts a test, and
        // reports the click with the new state.
        autoStartCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                YsdkLogger.debug("YSDK", "autoStartSpeed " + isChecked);
                setAutoStart(isChecked);

                Map<String, String> params = new HashMap<>();
                params.put("uni_button_title", "自动测速开关");
                params.put("switch_status", isChecked ? "开启" : "关闭");
                reportEvent("YSDK_Icon_Button_AutoTestSwitch_Click", params);

            }
        });

        YsdkLogger.debug("YSDK", "initView AccelerateMenuView report");
        // The result rows stay hidden until a test finishes or fails.
        hideResultViews();
    }

    /**
     * testRunning is set here and cleared when the test ends, so showing the window or turning
     * auto-start on starts another one only once the running one is over.
     */
    public void startSpeedTest() {

        testRunning = true;

        // Posted before the test starts, so on the main looper it runs ahead of any result or
        // error update the listener posts later.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideResultViews();
                speedTestIv.setVisibility(VISIBLE);
                speedTestAnimation.start();

            }
        });

        // stop a test that is still running before starting a new one
        if (SpeedAccSupport.isTesting()) {
            SpeedAccSupport.stopTest();
        }
        // Each callback touches views only through runOnUiThread. The external listener is called
        // directly on the callback's thread.
        SpeedAccSupport.startTest(getContext(), new SpeedTestListener() {
            @Override
            public void onResult(final float delay, final float lossRate, final float highLatency) {
                // Cleared before the result is posted, so a window show in the meantime may start
                // another test.
                testRunning = false;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showSpeedResult(delay, lossRate, highLatency);
                    }
                });
                if (accelerationListener != null) {
                    accelerationListener.onResult(delay, lossRate, highLatency);
                }

            }

            @Override
            public void onProgress(float delay, int lossRate) {
                showLossRate(lossRate);

                if (accelerationListener != null) {
                    accelerationListener.onProgress(lossRate);
                }

            }

            @Override
            public void onError(Exception e) {
                // Clears the running state so that a retest, auto-start or window show can begin a
                // new test.
                testRunning = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showNetworkError();
                    }
                });

                if (accelerationListener != null) {
                    accelerationListener.onError(e);
                }

            }
        });
    }

}
