package com.tencent.ysdk.shell.framework.web.jsbridge;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.tencent.ysdk.TestHost;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.ConfigReader;
import com.tencent.ysdk.shell.H5GameManager;
import com.tencent.ysdk.shell.ModuleManager;
import com.tencent.ysdk.shell.MsgNotifier;
import com.tencent.ysdk.shell.ResUtil;
import com.tencent.ysdk.shell.framework.SdkContext;
import com.tencent.ysdk.shell.framework.YSDKInnerApi;
import com.tencent.ysdk.shell.framework.web.browser.BrowserManager;
import com.tencent.ysdk.shell.framework.web.browser.BrowserView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {
    private static final String PAGE = "http://127.0.0.1:18321/h5/page";
    private Activity activity;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        activity = TestHost.start();
    }

    /**
     * Waits until browser 8 exists and shows, because opening is posted; the page's WebView is the
     * first child of the browser container and stays in webView for call and answers.
     */
    private BrowserView open(Activity host, String url) throws Exception {
        MsgNotifier.openUrl(host, url, 8);
        TestHost.await(() -> BrowserManager.getBrowser(8) != null && BrowserManager.getBrowser(8).isShowing());
        BrowserView browser = BrowserManager.getBrowser(8);
        webView = (WebView) ((ViewGroup) browser.findViewById(ResUtil.getId("ysdk_browser_container"))).getChildAt(0);
        return browser;
    }

    /** The page navigates to a jsb:// URL, as its script does. */
    private void call(String url) {
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url));
    }

    /** Runs the main looper task by task and collects the page callbacks the bridge loads. */
    private List<JSONObject> answers(int n) throws Exception {
        List<JSONObject> got = new ArrayList<>();
        // Starts from the URL already loaded, so only URLs loaded after this call count.
        String last = shadowOf(webView).getLastLoadedUrl();
        long end = System.currentTimeMillis() + 10000;
        // Fails after 10 seconds; while the looper is idle it sleeps briefly, since work on other
        // threads may still post tasks.
        while (got.size() < n) {
            assertTrue("timed out, last " + shadowOf(webView).getLastLoadedUrl(), System.currentTimeMillis() < end);
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            if (looper.isIdle()) {
                Thread.sleep(10);
                continue;
            }
            looper.runOneTask();
            String url = shadowOf(webView).getLastLoadedUrl();
            // Checked after each single task, so two answers posted back to back are both seen.
            if (url != last && url.startsWith("javascript:")) {
                // For "javascript:cb({...})" the JSON is the text between the first '(' and the
                // last character, and "cb" is stored under callback.
                got.add(new JSONObject(url.substring(url.indexOf('(') + 1, url.length() - 1))
                        .put("callback", url.substring("javascript:".length(), url.indexOf('('))));
                last = url;
            }
        }
        return got;
    }

    private JSONObject answer() throws Exception {
        return answers(1).get(0);
    }

    private static void setConfig(String key, String value) throws Exception {
        Field f = ConfigReader.class.getDeclaredField("config");
        f.setAccessible(true);
        ((Properties) f.get(null)).setProperty(key, value);
    }

    @Test
    public void pageCallsSingleAndBatchAndUnknownMethodsAndGetsTheirAnswers() throws Exception {
        open(activity, PAGE);
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        // Path form: method getChannel, seqid 1, callback cb.
        call("jsb://getChannel/1/cb");
        JSONObject channel = answer();
        assertEquals(0, channel.getInt("result"));
        assertEquals(SdkContext.getInstance().getChannel(), channel.getString("data"));
        assertEquals(1, channel.getInt("seqid"));
        assertEquals("getChannel", channel.getString("method"));

        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Only the QQ package is installed, which is why isQQAPPInstalled answers "1" and the WX
        // and store checks answer "0".
        shadowOf(activity.getPackageManager()).installPackage(qq);
        String[] methods = {"getYSDKVersion", "getGameScreenDir", "isQQAPPInstalled", "isWXAPPInstalled",
                "isMyAPPInstalled", "getYybVersion", "getYYBLiteVersion", "isYybSupportAccelerate",
                "isYybAccelerateRunning", "canQuickPickPhone"};
        // Expected data by index; with no store installed its version is -1 and the lite version
        // empty.
        String[] expected = {YSDKInnerApi.getVersion(), "" + SdkContext.getInstance().getScreenDirection().getValue(),
                "1", "0", "0", "-1", "", "0", "0", "1"};
        JSONArray batch = new JSONArray();
        for (int i = 0; i < methods.length; i++) {
            batch.put(new JSONObject().put("method", methods[i]).put("seqid", 10 + i).put("callback", "cb"));
        }
        // setClipboard takes its text from args.content; a value with a space and & checks that
        // the batch is encoded and decoded intact.
        batch.put(new JSONObject().put("method", "setClipboard").put("seqid", 30).put("callback", "cb")
                .put("args", new JSONObject().put("content", "a b&c")));
        call("jsb://callBatch?param=" + Uri.encode(batch.toString()));
        // One answer per batch entry, in batch order, with the clipboard call last.
        List<JSONObject> got = answers(methods.length + 1);
        for (int i = 0; i < methods.length; i++) {
            assertEquals(methods[i], got.get(i).getString("method"));
            assertEquals(methods[i], expected[i], got.get(i).getString("data"));
            assertEquals(10 + i, got.get(i).getInt("seqid"));
        }
        assertEquals(30, got.get(methods.length).getInt("seqid"));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("a b&c", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        call("jsb://noSuchMethod/5/cb");
        JSONObject unknown = answer();
        // An unknown method answers result -3 and still echoes its seqid.
        assertEquals(-3, unknown.getInt("result"));
        assertEquals(5, unknown.getInt("seqid"));
        BrowserManager.closeBrowser(8);
    }

    @Test
    public void pageControlsItsBrowserAndHearsTheActivity() throws Exception {
        // A separate host built through Robolectric so the test can pause and resume it.
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        BrowserView browser = open(host.get(), PAGE);
        call("jsb://toast/1/cb?text=hello");
        TestHost.await(() -> "hello".equals(ShadowToast.getTextOfLatestToast()));
        // Going back needs a WebView that can go back, so this is set first.
        shadowOf(webView).setCanGoBack(true);
        call("jsb://pageControl/2/cb?type=1");
        assertEquals(0, answer().getInt("result"));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        call("jsb://pageControl/3/cb?type=0");
        answer();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        call("jsb://hideH5CloseBtn/4/cb");
        View close = browser.findViewById(ResUtil.getId("ysdk_browser_close"));
        TestHost.await(() -> close.getVisibility() == View.GONE);

        // Pausing the host sends activityStateCallback to the page with data onPause; resuming
        // sends onResume with state "1".
        host.pause();
        JSONObject paused = answer();
        assertEquals("activityStateCallback", paused.getString("callback"));
        assertEquals("onPause", paused.getString("data"));
        host.resume();
        JSONObject resumed = answer();
        assertEquals("onResume", resumed.getString("data"));
        assertEquals("1", resumed.getString("state"));

        // closeWebView removes browser 8 and dismisses it.
        call("jsb://closeWebView/5/cb");
        TestHost.await(() -> BrowserManager.getBrowser(8) == null && !browser.isShowing());
    }

    @Test
    public void floatWindowCallsReachTheIconAndUserLogoutNotifies3105() throws Exception {
        List<UserLoginRet> results = new ArrayList<>();
        TestHost.recordLogins(results);
        // Logging in with QQ shows the float icon; results is cleared afterwards so only the later
        // logout counts.
        YSDKInnerApi.login(ePlatform.QQ);
        TestHost.await(() -> iconVisibility() == View.VISIBLE);
        results.clear();
        open(activity, PAGE);

        // Flag 0 hides the float icon and flag 1 shows it again.
        call("jsb://showErrorPage/1/cb?flag=0");
        TestHost.await(() -> iconVisibility() == View.GONE);
        call("jsb://showErrorPage/2/cb?flag=1");
        TestHost.await(() -> iconVisibility() == View.VISIBLE);
        call("jsb://jumpFloatWindowTab/3/cb?url=" + Uri.encode("ysdk://speed"));
        TestHost.await(() -> ShadowDialog.getLatestDialog().findViewById(ResUtil.getId("ysdk_icon_menu_content")) != null);
        String other = "http://127.0.0.1:18321/h5/other";
        call("jsb://jumpFloatWindowTab/4/cb?url=" + Uri.encode(other));
        TestHost.await(() -> BrowserManager.getBrowser(8) != null && other.equals(
                shadowOf((WebView) ((ViewGroup) BrowserManager.getBrowser(8).findViewById(ResUtil.getId("ysdk_browser_container")))
                        .getChildAt(0)).getLastLoadedUrl()));

        // Reopening points webView at browser 8's current WebView before the next call.
        open(activity, PAGE);
        call("jsb://userLogout/5/cb");
        TestHost.await(() -> !results.isEmpty());
        // Logout from the page reaches the login callback with flag 3105, clears the open_id and
        // removes the icon, which iconVisibility then reports as -1.
        assertEquals(3105, results.get(0).flag);
        assertTrue(YSDKInnerApi.getLoginRecord().open_id == null || YSDKInnerApi.getLoginRecord().open_id.isEmpty());
        TestHost.await(() -> iconVisibility() == -1);
        BrowserManager.closeBrowser(8);
    }

    private int iconVisibility() {
        // Scans the views added to the activity's window manager for the one holding the icon text
        // and returns its visibility; -1 means no icon view exists.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            View text = v.findViewById(ResUtil.getId("ysdk_icon_text"));
            if (text != null) {
                return v.getVisibility();
            }
        }
        return -1;
    }

    @Test
    public void realNameCallsCloseTheRegisterWindow() throws Exception {
        List<Boolean> closed = new ArrayList<>();
        // Records the visitor state at the moment the register window closes.
        YSDKInnerApi.setRegisterWindowCloseListener(() -> closed.add(YSDKInnerApi.isVisitorState()));
        open(activity, PAGE);
        call("jsb://visitorLogin/1/cb");
        TestHost.await(() -> closed.size() == 1);
        // visitorLogin closes the window while in visitor state; registerRealName closes it a
        // second time.
        assertTrue(closed.get(0));
        call("jsb://registerRealName/2/cb");
        TestHost.await(() -> closed.size() == 2);
        BrowserManager.closeBrowser(8);
    }

    @Test
    public void h5GameFollowsItsSwitch() throws Exception {
        assertFalse(H5GameManager.getInstance().enabled);
        setConfig("YSDK_H5GAME_SWITCH", "true");
        // The module reads the switch when initialised, so onInit runs again after the switch is
        // set.
        ModuleManager.getInstance().getModule("h5game").onInit();
        assertTrue(H5GameManager.getInstance().enabled);
        // Reset so the static config does not carry the switch into later tests.
        setConfig("YSDK_H5GAME_SWITCH", "false");
    }
}
