/*
 * Floating tip view for a message-box item; it is removed from its window through WindowManager in
 * dismiss. bindItem fills the texts, starts a background image load and calls scheduleAutoDismiss.
 * That method picks the plain text layout or the icon-and-buttons layout, depending on whether a
 * jump URL was set. Clicks, timers and the close button all end in dismiss, which reports how long
 * the tip stayed up and runs the item's bubble command. Which close, jump and click reports are
 * also sent depends on how the tip went away.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.ysdk.module.icon.IBubbleCommand;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.shell.framework.SdkContext;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class MsgBoxTipsView extends RelativeLayout implements View.OnClickListener {
    private ImageView iconView;
    private TextView contentView;
    private TextView checkButton;
    private TextView checkContentView;
    private ImageView closeButton;
    private String pushButtonUrl;
    private String bgPicUrl;
    private String messageId;
    private String sceneId;
    private String bussinessId;
    private IBubbleCommand bubbleCommand;
    private LinearLayout container;
    private long showStartTime;

    private void reportEvent(int action) {
        ReportUtil.reportBehavior(ReportUtil.buildParams(pushButtonUrl, messageId, bussinessId), action, "4");
    }

    /**
     * The layout is picked from the orientation of the SDK's current activity, not from the passed
     * context. findViews must run before bindClickListeners because the listeners are set on the
     * views it finds.
     */
    public MsgBoxTipsView(Context context) {
        super(context);
        if (isLandscape(SdkContext.getInstance().getActivity())) {
            LayoutInflater.from(context).inflate(ResUtil.getLayoutId("com_tencent_ysdk_msgbox_tips_view_landscape"), this);
        } else {
            LayoutInflater.from(context).inflate(ResUtil.getLayoutId("com_tencent_ysdk_msgbox_tips_view_portrait"), this);
        }
        findViews();
        bindClickListeners();
    }

    /**
     * With no jump URL, only the content text is shown and the tip always closes itself. With a
     * URL, the icon, buttons and check text are shown, and the timer is set only when the item
     * allows auto dismiss. The show report uses the item's own getters because bindItem assigns
     * messageId and the other ID fields only after this call.
     */
    private void scheduleAutoDismiss(final MsgItem item) {
        if (TextUtils.isEmpty(pushButtonUrl)) {
            contentView.setVisibility(VISIBLE);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // dismiss returns false when the view was already removed, so a timer that
                    // fires after a manual close sends no second set of reports.
                    if (dismiss()) {
                        reportEvent(4);
                        reportClick(1);
                        MsgReporter.reportClose(messageId, bussinessId, 2, sceneId);
                    }
                }
            }, item.getShowDelaySec() * 1000L);
        } else {
            iconView.setVisibility(VISIBLE);
            checkButton.setVisibility(VISIBLE);
            closeButton.setVisibility(VISIBLE);
            checkContentView.setVisibility(VISIBLE);
            if (item.isAutoDismiss()) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (dismiss()) {
                            reportEvent(4);
                            reportClick(1);
                            MsgReporter.reportClose(messageId, bussinessId, 2, sceneId);
                        }
                    }
                }, item.getShowDelaySec() * 1000L);
            }
        }

        showStartTime = System.currentTimeMillis();
        MsgReporter.reportShow(item.getMessageId(), item.getBussinessId(), item.getSceneId());
    }

    /**
     * 是否是横屏场景
     *
     * @param activity activity
     * @return boolean
     */
    private boolean isLandscape(Activity activity) {
        int orientation = DeviceInfoUtil.getScreenOrientation(activity);
        // Any orientation other than portrait counts as landscape.
        return orientation != Configuration.ORIENTATION_PORTRAIT;
    }

    private void bindClickListeners() {
        container.setOnClickListener(this);
        checkButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    private void findViews() {
        container = findViewById(ResUtil.getId("ysdk_msg_box_tips"));
        iconView = findViewById(ResUtil.getId("ysdk_msg_box_tips_icon"));
        contentView = findViewById(ResUtil.getId("ysdk_msg_box_tips_content"));
        checkContentView = findViewById(ResUtil.getId("ysdk_msg_box_tips_content_check"));
        checkButton = findViewById(ResUtil.getId("ysdk_msg_box_tips_check_button"));
        closeButton = findViewById(ResUtil.getId("ysdk_msg_box_tips_close_button"));
    }

    /**
     * The tip is removed first in every case. A page ID of -1 means no in-app page matches the
     * URL, so the URL is opened instead. Only that branch sends the behavior and click reports,
     * while the jump report is sent in both cases.
     */
    private void onButtonClicked() {

        dismiss();

        if (StringUtil.isEmpty(pushButtonUrl)) {
            return;
        }

        int id = GameAssistantManager.getInstance().findPageId(pushButtonUrl);
        if (id != -1) {
            GameAssistantManager.getInstance().openPage(id);
        } else {
            MsgNotifier.openUrl(SdkContext.getInstance().getContext(), pushButtonUrl, 8);
            reportEvent(1);
            reportClick(2);
        }

        MsgReporter.reportJump(messageId, bussinessId, sceneId);
    }

    public boolean dismiss() {
        // A null parent means the view is not attached to a window, so repeated calls do nothing
        // and the return value tells callers whether they did the closing.
        if (getParent() != null) {
            ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).removeView(this);
            if (bubbleCommand != null) {
                bubbleCommand.execute();
            }

            // Stay time in milliseconds, cut to int; a tip shown at 10,000 and dismissed at 13,500
            // reports 3500.
            int timeGap = (int) (System.currentTimeMillis() - showStartTime);
            MsgReporter.reportStayTime(messageId, bussinessId, timeGap, sceneId);

            return true;
        }
        return false;
    }

    /**
     * In this class click_type is 1 for an automatic close and 2 for a URL jump.
     */
    public void reportClick(int action) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("click_type", String.valueOf(action));
        params.put("pushId", String.valueOf(messageId));
        MsgReporter.reportEvent("YSDK_MsgBox_TIP_CLICK", 0, "tips click", params);
    }

    /**
     * Empty values keep whatever the inflated layout or an earlier bind left in place, including
     * an earlier pushButtonUrl.
     */
    public void bindItem(final MsgItem item) {
        if (!StringUtil.isEmpty(item.getText())) {
            checkContentView.setText(item.getText());
            contentView.setText(item.getText());
        }
        if (!StringUtil.isEmpty(item.getPushButtonText())) {
            checkButton.setText(item.getPushButtonText());
        }
        if (!StringUtil.isEmpty(item.getPushButtonUrl())) {
            pushButtonUrl = item.getPushButtonUrl();
        }

        if (!StringUtil.isEmpty(item.getBgPicUrl())) {
            bgPicUrl = item.getBgPicUrl();
            // The image is fetched off the UI thread, and only the setImageBitmap call is posted
            // back to the view. A null bitmap from decoding skips both the load-time report and
            // the update.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        URL url = new URL(bgPicUrl);
                        long startTime = SystemClock.elapsedRealtime();
                        InputStream is = url.openStream();
                        final Bitmap bitmap = BitmapFactory.decodeStream(is);
                        is.close();
                        if (bitmap != null) {
                            long endTime = SystemClock.elapsedRealtime();
                            long timeGap = (endTime - startTime);
                            ReportUtil.reportLoadTime(timeGap,
                                    ReportUtil.buildParams(bgPicUrl, item.getMessageId(), item.getBussinessId()), "4");
                            iconView.post(new Runnable() {
                                @Override
                                public void run() {
                                    iconView.setImageBitmap(bitmap);
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

        // Must come after pushButtonUrl is set above, since it chooses the layout from that field.
        scheduleAutoDismiss(item);
        this.messageId = item.getMessageId();
        this.sceneId = item.getSceneId();
        bussinessId = item.getBussinessId();
        bubbleCommand = item.getBubbleCommand();
    }

    @Override
    public void onClick(View v) {
        if (v == checkButton) {
            onButtonClicked();
        } else if (v == container && !StringUtil.isEmpty(pushButtonUrl)) {
            onButtonClicked();
        } else if (v == closeButton) {
            dismiss();

            // Close type 1 marks a close by the user, while the timers report type 2.
            MsgReporter.reportClose(messageId, bussinessId, 1, sceneId);
        }
    }

}
