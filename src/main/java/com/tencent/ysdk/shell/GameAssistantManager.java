/*
 * Manages the assistant's floating icon, added as its own application window over the current
 * activity, and the dialog menu it opens. showIcon builds the icon from layout resources and
 * IconConfigStore. The touch listener drags the icon or snaps it to an edge, and a tap opens the
 * menu. switchToTab queues openTab, which either shows the speed-test page inside the menu or
 * hands the tab's URL to the browser. The red point combines pending messages with tab flags.
 * removeIcon tears everything down and drops the menu, so a later showIcon builds afresh.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.tencent.ysdk.libware.util.DialogUtils;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.shell.framework.SdkContext;
import com.tencent.ysdk.shell.framework.floatingwindow.FloatingWindowManager;
import com.tencent.ysdk.shell.framework.floatingwindow.FloatingWindowTask;

import org.json.JSONObject;

import java.util.List;

/**
 * The floating icon on the current activity's window and the menu it opens. The menu lists the
 * stored tabs; the speed-test tab shows in the menu, any other tab opens in the in-game browser.
 * All calls run on the UI thread.
 */
public class GameAssistantManager implements TabTagProvider, AccelerateListener {
    private static final GameAssistantManager INSTANCE = new GameAssistantManager();
    /**
     * The activity whose window manager holds the icon. It is refreshed on every showIcon call and
     * used by removeIcon, the menu and the bubble.
     */
    private Activity activity;
    /**
     * Null means no icon is shown; showIcon relies on this to add at most one.
     */
    private View iconView;
    private View redPoint;
    /**
     * Position and flags of the icon window. The drag, the snap, the bubble position and the notch
     * setting all read or change it.
     */
    private WindowManager.LayoutParams iconParams;
    /**
     * Built on the first showMenu and kept until removeIcon, so its tab buttons reflect the tab
     * list at build time.
     */
    private Dialog menu;
    /**
     * The last bubble shown; removeIcon dismisses it.
     */
    private MsgBoxTipsView tips;
    /**
     * Index of the tab last opened, or -1 for none; getTag reports it.
     */
    private int currentTab = -1;
    /**
     * The game's show switch. showIcon and onResume apply it, while onPause hides the icon
     * regardless.
     */
    private boolean enabled = true;
    private boolean notchSupport;

    public static GameAssistantManager getInstance() {
        return INSTANCE;
    }

    /**
     * Adds the icon once; json is the icon part of the config and may name the icon.
     */
    public void showIcon(String json) {
        // The activity is refreshed even when no icon ends up being added, so later tab opens use
        // the current one.
        activity = SdkContext.getInstance().getActivity();
        // Gives up when an icon already exists, no activity is running, or the config has no tabs
        // or switches the icon off.
        if (iconView != null || activity == null || !IconConfigStore.getInstance().canShowIcon()) {
            return;
        }
        iconView = LayoutInflater.from(activity).inflate(ResUtil.getLayoutId("com_tencent_ysdk_icon_layout"), null);
        TextView text = iconView.findViewById(ResUtil.getId("ysdk_icon_text"));
        try {
            // The name from the JSON replaces the layout's text; without a name key the text
            // stays. Null or malformed JSON is logged and ignored.
            text.setText(new JSONObject(json).optString("name", text.getText().toString()));
        } catch (Exception e) {
            YsdkLogger.debug(ModuleTags.TAG, "icon json unreadable: " + e);
        }
        ((GradientDrawable) text.getBackground().mutate()).setColor(Color.parseColor(IconConfigStore.getInstance().getIconColor()));
        redPoint = iconView.findViewById(ResUtil.getId("ysdk_icon_red_point"));
        // Creates an application window over the activity. It is not focusable, so keys and input
        // focus stay with the game.
        iconParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        iconParams.gravity = Gravity.TOP | Gravity.LEFT;
        // Starts at the left edge, a third of the way down; on a screen 2400 px tall, y is 800.
        iconParams.y = DisplayUtil.getScreenHeight(activity) / 3;
        // The cutout mode is set before addView so the first layout already uses it.
        applyNotch();
        iconView.setOnTouchListener(new IconTouchListener());
        iconView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        activity.getWindowManager().addView(iconView, iconParams);
        // The red point is set from the current state first, and then the message box loads its
        // messages.
        refreshRedPoint();
        MsgBoxManager.getInstance().loadMessages();
    }

    public void removeIcon() {
        // Dismisses the menu, then detaches the icon at once with removeViewImmediate. currentTab
        // is reset so getTag reads tab_-1.
        if (menu != null) {
            menu.dismiss();
            menu = null;
        }
        if (iconView != null) {
            activity.getWindowManager().removeViewImmediate(iconView);
            iconView = null;
        }
        if (tips != null) {
            tips.dismiss();
        }
        currentTab = -1;
    }

    public void onResume() {
        if (iconView != null) {
            iconView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    public void onPause() {
        if (iconView != null) {
            // Hidden on every pause whatever enabled says; onResume brings it back.
            iconView.setVisibility(View.GONE);
        }
    }

    /**
     * The red point shows while a message waits or a tab has news.
     */
    public void refreshRedPoint() {
        if (redPoint == null) {
            return;
        }
        // Any pending message or any flagged tab shows the point: with no messages and tab flags
        // false and true, it is visible.
        boolean show = MsgBoxManager.getInstance().hasPending();
        for (AccelerateParams tab : IconConfigStore.getInstance().getTabList()) {
            show |= tab.hasRedPoint();
        }
        redPoint.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows a message bubble beside the icon; without an icon the bubble's command runs at once.
     */
    public void showBubble(MsgItem item) {
        // Without an icon there is nothing to anchor the bubble to.
        if (iconView == null) {
            if (item.getBubbleCommand() != null) {
                item.getBubbleCommand().execute();
            }
            return;
        }
        // Creates a new bubble view on each call; the field keeps only the newest one for
        // removeIcon.
        tips = new MsgBoxTipsView(activity);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        // The bubble sits just right of the icon at the same height: an icon at x 0 that is 120 px
        // wide puts it at x 120.
        lp.x = iconParams.x + iconView.getWidth();
        lp.y = iconParams.y;
        activity.getWindowManager().addView(tips, lp);
        tips.bindItem(item);
    }

    /**
     * findPageId and openPage only forward to getTabIndex and switchToTab.
     */
    public int findPageId(String url) {
        return getTabIndex(url);
    }

    /**
     * Returns the index of the first tab whose url equals the given one, or -1 when none does.
     */
    public int getTabIndex(String url) {
        List<AccelerateParams> tabs = IconConfigStore.getInstance().getTabList();
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).url.equals(url)) {
                return i;
            }
        }
        return -1;
    }

    public void openPage(int id) {
        switchToTab(id);
    }

    /**
     * Opens the menu on the given tab, queued to the UI thread (the bridge calls from its own).
     */
    public void switchToTab(final int index) {
        // Runs openTab later through the floating-window queue rather than within this call.
        FloatingWindowManager.getInstance().enqueue(new FloatingWindowTask(2) {
            @Override
            protected void execute() {
                openTab(index);
            }
        });
    }

    /**
     * A tab that is not the speed test opens in the browser.
     */
    private void openTab(int index) {
        List<AccelerateParams> tabs = IconConfigStore.getInstance().getTabList();
        // Out-of-range indexes and a missing activity are ignored without any effect.
        if (activity == null || index < 0 || index >= tabs.size()) {
            return;
        }
        AccelerateParams tab = tabs.get(index);
        // Opening a tab clears its news flag and makes it current before the red point is
        // refreshed, so the point can disappear at once.
        tab.redPoint = false;
        // The tab gets this manager as its TabTagProvider, whose getTag names the current tab.
        tab.setTabReference(this);
        currentTab = index;
        refreshRedPoint();
        if (!"speed".equals(tab.type)) {
            // Web tabs open in the browser and leave the menu untouched.
            MsgNotifier.showUrl(activity, tab.url, 8);
            return;
        }
        // The menu must exist before its content area can be looked up. Old content is cleared so
        // only one page shows.
        showMenu();
        ViewGroup content = menu.findViewById(ResUtil.getId("ysdk_icon_menu_content"));
        content.removeAllViews();
        SpeedTestView page = new SpeedTestView(activity, tab);
        page.setListener(this);
        content.addView(page);
        page.onWindowShown(true);
    }

    private void showMenu() {
        // Built only once, with the title and tab buttons taken from the store at that moment.
        if (menu == null) {
            menu = new Dialog(activity);
            menu.setContentView(ResUtil.getLayoutId("com_tencent_ysdk_icon_menu"));
            menu.setOwnerActivity(activity);
            ((TextView) menu.findViewById(ResUtil.getId("ysdk_icon_menu_title"))).setText(IconConfigStore.getInstance().getMenuTitle());
            ViewGroup bar = menu.findViewById(ResUtil.getId("ysdk_icon_menu_tabs"));
            List<AccelerateParams> tabs = IconConfigStore.getInstance().getTabList();
            for (int i = 0; i < tabs.size(); i++) {
                TextView button = new TextView(activity);
                button.setText(tabs.get(i).getIconName());
                button.setPadding(24, 16, 24, 16);
                // Copied into a final variable so each button opens its own tab rather than the
                // loop's last value.
                final int index = i;
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switchToTab(index);
                    }
                });
                bar.addView(button);
            }
            menu.findViewById(ResUtil.getId("ysdk_icon_menu_close")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Close only hides the menu; the dialog object is kept for reuse.
                    menu.dismiss();
                }
            });
        }
        DialogUtils.showSelf(menu);
    }

    public void setFloatWindowEnabled(boolean enabled) {
        this.enabled = enabled;
        // Calls onResume so the new switch applies at once to a live icon.
        onResume();
    }

    public void setNotchSupport(boolean notchSupport) {
        this.notchSupport = notchSupport;
        // Without an icon the setting is only stored and takes effect at the next showIcon.
        if (iconView != null) {
            applyNotch();
            activity.getWindowManager().updateViewLayout(iconView, iconParams);
        }
    }

    /**
     * A game drawn into the notch area gets an icon window that never overlaps the notch.
     */
    private void applyNotch() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Only API 28 and later have cutout modes, so older devices skip this. The mode is
            // NEVER when notch support is on and DEFAULT otherwise.
            iconParams.layoutInDisplayCutoutMode = notchSupport
                    ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER
                    : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
        }
    }

    @Override
    public String getTag() {
        // For example "tab_2" after opening the third tab, or "tab_-1" before any tab is opened.
        return "tab_" + currentTab;
    }

    /**
     * Acceleration runs in the accelerator app; starting it is all the menu can do.
     */
    @Override
    public AccelerateResult startAccelerate() {
        // Null when the accelerator package is not installed or has no launcher activity.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(SpeedAccSupport.ACCELERATOR_PACKAGE);
        if (intent == null) {
            return AccelerateResult.NOT_INSTALLED;
        }
        activity.startActivity(intent);
        return AccelerateResult.STARTED;
    }

    @Override
    public void onAcceleratedClick() {
        // The result is ignored, so a missing app just does nothing.
        startAccelerate();
    }

    @Override
    public void onRetest() {
        YsdkLogger.debug(ModuleTags.TAG, "speed retest");
    }

    /**
     * Drags the icon; a release after a drag snaps it to the nearest screen edge, a tap opens the
     * menu.
     */
    private class IconTouchListener implements View.OnTouchListener {
        /**
         * These hold the raw touch point and icon position at ACTION_DOWN. Moves are measured from
         * them, so the icon follows the finger without jumping.
         */
        private float downX;
        private float downY;
        private int startX;
        private int startY;
        private boolean moved;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // dx and dy are measured from the last down point, so they only carry meaning for MOVE
            // and UP events.
            int dx = (int) (event.getRawX() - downX);
            int dy = (int) (event.getRawY() - downY);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startX = iconParams.x;
                    startY = iconParams.y;
                    moved = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // More than 10 px of summed travel turns the gesture into a drag, and it stays
                    // one; dx 6 and dy 5 give 11, which is a drag.
                    moved |= Math.abs(dx) + Math.abs(dy) > 10;
                    if (moved) {
                        iconParams.x = startX + dx;
                        iconParams.y = startY + dy;
                        activity.getWindowManager().updateViewLayout(v, iconParams);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (moved) {
                        snapToEdge(v);
                    } else {
                        // A tap opens the menu as it was last left, not on a chosen tab.
                        showMenu();
                    }
                    break;
                default:
                    break;
            }
            // Every event is consumed, so taps are handled here through ACTION_UP rather than a
            // click listener. A cancelled gesture does nothing.
            return true;
        }

        private void snapToEdge(View v) {
            int width = DisplayUtil.getScreenWidth(activity);
            int height = DisplayUtil.getScreenHeight(activity);
            // IconEdgeHelper picks the edge. The code maps 0 to left, 1 to right, 2 to top and any
            // other value to bottom.
            int edge = IconEdgeHelper.getIconEdge(v, iconParams.x, iconParams.y, new Rect(0, 0, width, height));
            if (edge == 0) {
                iconParams.x = 0;
            } else if (edge == 1) {
                // On a 1080 px wide screen with a 120 px icon, x becomes 960. Only the axis of the
                // chosen edge changes.
                iconParams.x = width - v.getMeasuredWidth();
            } else if (edge == 2) {
                iconParams.y = 0;
            } else {
                iconParams.y = height - v.getMeasuredHeight();
            }
            activity.getWindowManager().updateViewLayout(v, iconParams);
        }
    }
}
