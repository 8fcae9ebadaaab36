/*
 * Robolectric tests of the floating icon that appears after login. Each test starts the SDK, logs
 * in with QQ and polls until a window containing the icon text view appears. The tests then check
 * the icon's label, its visibility across lifecycle and settings, the notch layout, message
 * bubbles, the menu dialog and its speed tab, dragging and the config switch. Windows are found by
 * scanning the shadow window manager. Config values are changed by writing into ConfigReader's
 * static Properties and are restored in finally blocks.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tencent.ydkbeacon.event.open.BeaconEvent;
import com.tencent.ydkbeacon.event.open.BeaconReport;
import com.tencent.ysdk.TestHost;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.SdkContext;
import com.tencent.ysdk.shell.framework.YSDKInnerApi;
import com.tencent.ysdk.shell.framework.web.browser.BrowserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FloatingIconTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = TestHost.start();
    }

    @After
    public void tearDown() throws Exception {
        // Logging out, waiting until the icon window is gone and then running main-looper tasks
        // due within ten seconds leaves no icon, bubble or pending timer for the next test.
        YSDKInnerApi.logout();
        TestHost.await(() -> find("ysdk_icon_text") == null);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
    }

    /**
     * Returns the first root view in the activity's window manager that contains a view with the
     * given resource id, or null when no window has one.
     */
    private View find(String id) {
        ShadowWindowManagerImpl wm = Shadow.extract(activity.getWindowManager());
        for (View v : wm.getViews()) {
            if (v.findViewById(ResUtil.getId(id)) != null) {
                return v;
            }
        }
        return null;
    }

    /**
     * Returns the icon's root window view, not the text view, so callers can read its layout
     * params and find its children.
     */
    private View loginAndAwaitIcon() throws Exception {
        YSDKInnerApi.login(ePlatform.QQ);
        TestHost.await(() -> find("ysdk_icon_text") != null);
        return find("ysdk_icon_text");
    }

    /**
     * Changes ConfigReader's shared static Properties, so every later config read in this JVM sees
     * the new value until it is set back.
     */
    private static void setConfig(String key, String value) throws Exception {
        Field f = ConfigReader.class.getDeclaredField("config");
        f.setAccessible(true);
        ((Properties) f.get(null)).setProperty(key, value);
    }

    /**
     * Sends one synthetic event at (x, y) in view coordinates, with down time 0 and meta state 0;
     * callers pair DOWN with UP to tap, or with MOVE to drag.
     */
    private static void touch(View v, int action, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /**
     * Waits until the newest dialog is showing and then looks the id up in it; returns null when
     * that dialog lacks the id, which the speed-tab waits check for.
     */
    private TextView menuText(String id) throws Exception {
        TestHost.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog().findViewById(ResUtil.getId(id));
    }

    @Test
    public void loginShowsConfiguredIconThatFollowsTheActivityAndLogoutRemovesIt() throws Exception {
        View icon = loginAndAwaitIcon();
        // The label, the two tabs and the resource data come from the icon config loaded at login,
        // which records QQ as its source.
        assertEquals("助手", ((TextView) icon.findViewById(ResUtil.getId("ysdk_icon_text"))).getText().toString());
        assertEquals(2, IconConfigStore.getInstance().getTabList().size());
        assertTrue(IconConfigStore.getInstance().hasResData());
        assertEquals(ePlatform.QQ.val(), IconConfigStore.getInstance().getIconSource());
        assertEquals("YSDK_2", IconManager.getInstance().getIconVersion());
        assertSame(IconApiManager.getInstance(), YSDKInnerApi.getIconApiInstance());
        assertSame(IconManager.getInstance(), YSDKInnerApi.getImmersiveIconApiInstance());

        // Pausing hides the icon and resuming shows it again; turning the float window off also
        // hides it.
        YSDKInnerApi.onPause(activity);
        assertEquals(View.GONE, icon.getVisibility());
        YSDKInnerApi.onResume(activity);
        assertEquals(View.VISIBLE, icon.getVisibility());
        GameAssistantManager.getInstance().setFloatWindowEnabled(false);
        assertEquals(View.GONE, icon.getVisibility());
        GameAssistantManager.getInstance().setFloatWindowEnabled(true);
        // With notch support on, the icon window's cutout mode is set to never extend into the
        // display cutout.
        YSDKInnerApi.setNotchSupport(true);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER,
                ((WindowManager.LayoutParams) icon.getLayoutParams()).layoutInDisplayCutoutMode);
        YSDKInnerApi.setNotchSupport(false);

        // The bubble is awaited first so that logout is shown to remove both the icon and a bubble
        // that is showing.
        TestHost.await(() -> find("ysdk_msg_box_tips") != null);
        YSDKInnerApi.logout();
        TestHost.await(() -> find("ysdk_icon_text") == null);
        assertNull(find("ysdk_msg_box_tips"));
    }

    @Test
    public void messagesShowAsBubblesOneAfterAnotherAndOpenTheirPage() throws Exception {
        View icon = loginAndAwaitIcon();
        TestHost.await(() -> find("ysdk_msg_box_tips") != null);
        View greeting = find("ysdk_msg_box_tips");
        // reduce keeping the second argument picks the last YSDK_MsgBox_TIP_SHOW event, which is
        // the bubble shown most recently.
        BeaconEvent shown = BeaconReport.getInstance().events.stream()
                .filter(e -> "YSDK_MsgBox_TIP_SHOW".equals(e.code)).reduce((first, last) -> last).get();
        assertEquals("greeting", shown.params.get("businessId"));
        assertTrue(((TextView) greeting.findViewById(ResUtil.getId("ysdk_msg_box_tips_content"))).getText().toString()
                .startsWith("欢迎回来 "));
        // The red point is visible while the bubble is up; below it is gone once the bubble's page
        // has opened.
        assertEquals(View.VISIBLE, icon.findViewById(ResUtil.getId("ysdk_icon_red_point")).getVisibility());

        // Advancing the main looper three seconds replaces the greeting with another bubble
        // window, whose button reads 查看.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        View welfare = find("ysdk_msg_box_tips");
        assertFalse(welfare == greeting);
        TextView button = welfare.findViewById(ResUtil.getId("ysdk_msg_box_tips_check_button"));
        assertEquals("查看", button.getText().toString());

        // The click opens a browser under id 8, closes the bubble and clears the red point; the
        // browser is closed at the end so later tests do not find it.
        button.performClick();
        TestHost.await(() -> BrowserManager.getBrowser(8) != null);
        assertNull(find("ysdk_msg_box_tips"));
        assertEquals(View.GONE, icon.findViewById(ResUtil.getId("ysdk_icon_red_point")).getVisibility());
        BrowserManager.closeBrowser(8);
    }

    @Test
    public void iconTapOpensMenuWhoseSpeedTabMeasuresTheServerAndDragSnapsToEdge() throws Exception {
        View icon = loginAndAwaitIcon();
        // The application's live lifecycle callback list is read by reflection so its size can be
        // compared once the speed page has closed.
        List<?> resumeCallbacks = ReflectionHelpers.getField(activity.getApplication(), "mActivityLifecycleCallbacks");
        int callbacks = resumeCallbacks.size();
        // DOWN and UP at the same point count as a tap, which opens the menu dialog titled with
        // the package name.
        touch(icon, MotionEvent.ACTION_DOWN, 50, 100);
        touch(icon, MotionEvent.ACTION_UP, 50, 100);
        assertEquals(activity.getPackageName(), menuText("ysdk_icon_menu_title").getText().toString());

        GameAssistantManager.getInstance().switchToTab(GameAssistantManager.getInstance().getTabIndex("ysdk://speed"));
        // The delay text ends in ms once the measurement against the backend at YSDK_URL
        // completes, and the loss rate then reads 0.00%.
        TestHost.await(() -> menuText("wifi_delay_tv") != null && menuText("wifi_delay_tv").getText().toString().endsWith("ms"));
        assertEquals("0.00%", menuText("net_loss_rate_tv").getText().toString());
        CheckBox autoStart = ShadowDialog.getLatestDialog().findViewById(ResUtil.getId("auto_start_speed_test_cb"));
        // Unticking auto start stores false under key_key_auto_accelerate in the YSDK_MENU
        // preferences; the second click ticks it again.
        autoStart.performClick();
        assertFalse(SdkContext.getInstance().getContext().getSharedPreferences("YSDK_MENU", Context.MODE_PRIVATE).getBoolean("key_key_auto_accelerate", true));
        autoStart.performClick();
        ShadowDialog.getLatestDialog().dismiss();
        // a closed speed page no longer hears the activities
        assertEquals(callbacks, resumeCallbacks.size());

        // Dragging from (50, 100) to (150, 150) moves the window x by the 100 px finger delta; on
        // release x goes to 0, the edge.
        touch(icon, MotionEvent.ACTION_DOWN, 50, 100);
        touch(icon, MotionEvent.ACTION_MOVE, 150, 150);
        assertEquals(100, ((WindowManager.LayoutParams) icon.getLayoutParams()).x);
        touch(icon, MotionEvent.ACTION_UP, 150, 150);
        assertEquals(0, ((WindowManager.LayoutParams) icon.getLayoutParams()).x);
    }

    @Test
    public void speedTestShowsNetworkErrorWhenServerIsUnreachable() throws Exception {
        loginAndAwaitIcon();
        // With the backend pointed at port 1 on loopback, the speed page ends with "..." as the
        // delay and shows the retest button.
        setConfig("YSDK_URL", "http://127.0.0.1:1");
        try {
            // Opens the speed page by its page id directly, without tapping the icon first.
            GameAssistantManager.getInstance().openPage(GameAssistantManager.getInstance().findPageId("ysdk://speed"));
            TestHost.await(() -> menuText("wifi_delay_tv") != null && menuText("wifi_delay_tv").getText().toString().equals("..."));
            assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(ResUtil.getId("retest_speed_tv")).getVisibility());
        } finally {
            // Puts back the backend address that the other tests use.
            setConfig("YSDK_URL", "http://127.0.0.1:18321");
        }
    }

    @Test
    public void switchOffKeepsTheIconAway() throws Exception {
        // With the switch off the icon version is empty, and no icon window appears even after a
        // successful login.
        setConfig("YSDK_ICON_SWITCH", "false");
        try {
            assertEquals("", IconManager.getInstance().getIconVersion());
            YSDKInnerApi.login(ePlatform.QQ);
            TestHost.await(() -> YSDKInnerApi.getLoginRecord().ret == 0);
            // A fixed one-second wait plus a looper idle gives a late icon time to show before the
            // test asserts that none did.
            Thread.sleep(1000);
            ShadowLooper.idleMainLooper();
            assertNull(find("ysdk_icon_text"));
        } finally {
            setConfig("YSDK_ICON_SWITCH", "true");
        }
    }
}
