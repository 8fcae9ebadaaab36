/*
 * Drives the share API and its H5 bridge against fake target apps that record each share bundle
 * and hand back an answer on request. A share call only records a bundle on the WX or QQ fake; the
 * registered callback fires later, once the test feeds that app's answer back, through
 * checkWXCallBack for WX or through onActivityResult with the QQ request code. Callbacks land in
 * two parallel lists in arrival order, and assertHeard consumes them from the front, so each test
 * checks its results in the order it fed the answers.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.smtt.sdk.WebView;
import com.tencent.ysdk.TestHost;
import com.tencent.ysdk.module.share.IShareApi;
import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.module.share.impl.ShareRet;
import com.tencent.ysdk.module.share.impl.ShareRet.ShareType;
import com.tencent.ysdk.shell.framework.YSDKInnerApi;
import com.tencent.ysdk.shell.framework.web.jsbridge.JsBridgeProxy;
import com.tencent.ysdk.stub.share.ShareTargetApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Callback kinds in arrival order; entry i pairs with entry i of rets, since every callback
     * adds to both lists.
     */
    private final List<String> heard = new ArrayList<>();
    private final List<ShareRet> rets = new ArrayList<>();
    /**
     * One 2x2 bitmap used by all image shares, so tests can check by identity that this same
     * instance reaches the target bundle.
     */
    private final Bitmap image = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
    private Activity activity;
    private IShareApi api;

    @Before
    public void setUp() throws Exception {
        activity = TestHost.start();
        api = YSDKInnerApi.getShareApiInstance();
        // Registered on the shared API instance before each test; outcomes are only recorded here,
        // so tests can assert their order and count afterwards.
        api.regShareCallBack(new ShareCallBack() {
            @Override
            public void onSuccess(ShareRet ret) {
                heard.add("success");
                rets.add(ret);
            }

            @Override
            public void onError(ShareRet ret) {
                heard.add("error");
                rets.add(ret);
            }

            @Override
            public void onCancel(ShareRet ret) {
                heard.add("cancel");
                rets.add(ret);
            }
        });
    }

    /**
     * Newest bundle the fake app received; it throws if the app received none, so a share that
     * never reached the app fails loudly.
     */
    private static Bundle lastShare(ShareTargetApp app) {
        List<Bundle> received = app.getReceived();
        return received.get(received.size() - 1);
    }

    /**
     * Pops the oldest entry from both lists, so two calls check the first two outcomes in order
     * and leave later ones for the next check.
     */
    private void assertHeard(String kind, ShareType type) {
        assertEquals(kind, heard.remove(0));
        assertEquals(type, rets.remove(0).shareType);
    }

    @Test
    public void urlShareToWxFriendArrivesWithItsStringsInPlace() {
        api.shareURLToWXFriend("Title", "Desc", "http://game/page", "http://game/thumb.png", "ext");
        Bundle share = lastShare(ShareTargetApp.WX);
        assertEquals("Title", share.getString("title"));
        assertEquals("Desc", share.getString("desc"));
        assertEquals("http://game/page", share.getString("url"));
        assertEquals("http://game/thumb.png", share.getString("imageUrl"));
        // Sending alone produces no callback; the result only comes once the app's answer is fed
        // back.
        assertTrue(heard.isEmpty());
        assertTrue(api.checkWXCallBack(ShareTargetApp.WX.takeAnswer()));
        // Read before assertHeard, which removes this entry.
        assertEquals("ext", rets.get(0).extInfo);
        assertHeard("success", ShareType.WXFriendURL);
        // An intent that carries no share answer is refused and adds no callback.
        assertFalse(api.checkWXCallBack(new Intent()));

        api.shareURLToQZone("T", "D", "http://game/qzone", "", "");
        assertEquals("http://game/qzone", lastShare(ShareTargetApp.QQ).getString("url"));
        // QZone answers come back as an activity result keyed by the QQ request code, not through
        // checkWXCallBack.
        YSDKInnerApi.onActivityResult(ShareTargetApp.QQ.getRequestCode(), Activity.RESULT_OK,
                ShareTargetApp.QQ.takeAnswer());
        assertHeard("success", ShareType.QZoneURL);
    }

    @Test
    public void imageSharesReachTheirAppAndAnswerTheirType() {
        api.shareToQZone(image, "Title", "Desc", "ext");
        Bundle share = lastShare(ShareTargetApp.QQ);
        assertSame(image, share.getParcelable("image"));
        assertEquals("Title", share.getString("title"));
        assertEquals("Desc", share.getString("desc"));
        YSDKInnerApi.onActivityResult(ShareTargetApp.QQ.getRequestCode(), Activity.RESULT_OK,
                ShareTargetApp.QQ.takeAnswer());
        assertHeard("success", ShareType.QZone);

        // These three shares are never answered, so they add no callbacks; only their bundles are
        // checked, through the scene field that holds the share type's enum name.
        api.share(image, "t", "d", "");
        api.shareToQQFriend(image, "t", "d", "");
        assertEquals(ShareType.QQFriend.name(), lastShare(ShareTargetApp.QQ).getString("scene"));
        api.shareToWXFriend(image, "t", "d", "");
        assertEquals(ShareType.WXFriend.name(), lastShare(ShareTargetApp.WX).getString("scene"));

        // try/finally restores normal WX answers even if a call throws, because the fake app
        // outlives this test.
        ShareTargetApp.WX.setUserCancels(true);
        try {
            api.shareToWXTimeline(image, "t", "d", "");
            api.checkWXCallBack(ShareTargetApp.WX.takeAnswer());
        } finally {
            ShareTargetApp.WX.setUserCancels(false);
        }
        assertHeard("cancel", ShareType.WXTimeLine);

        // captureScreen takes its bitmap from this capturer and sends it as a QQ friend share,
        // whose result is flagged isFromCap.
        YSDKInnerApi.setScreenCapturer(() -> image);
        api.captureScreen();
        assertSame(image, lastShare(ShareTargetApp.QQ).getParcelable("image"));
        YSDKInnerApi.onActivityResult(ShareTargetApp.QQ.getRequestCode(), Activity.RESULT_OK,
                ShareTargetApp.QQ.takeAnswer());
        assertTrue(rets.get(0).isFromCap);
        assertHeard("success", ShareType.QQFriend);
    }

    @Test
    public void nothingToShareEndsInOnError() {
        // An empty URL ends in onError at once, without reaching any app, so no answer has to be
        // fed.
        api.shareURLToQQFriend("t", "d", "", "", "");
        assertHeard("error", ShareType.QQFriendURL);
        api.shareToWXFriend(null, "t", "d", "");
        assertHeard("error", ShareType.WXFriend);
        // A capturer that yields no bitmap also ends in onError; only the kind is checked here,
        // not the type.
        YSDKInnerApi.setScreenCapturer(() -> null);
        api.captureScreen();
        assertEquals("error", heard.remove(0));
    }

    @Test
    public void h5ShareAnswersThePageOnce() {
        WebView web = new WebView(activity);
        activity.setContentView(web);
        JsBridgeProxy bridge = new JsBridgeProxy(web, activity, 0);
        // The jsb URI carries the share fields as query parameters, with the nested URLs encoded
        // so they survive parsing; 4 is the page's seqid and onShare the page function it is
        // answered through.
        bridge.shareToWXFriend(Uri.parse("jsb://share?pageURL=" + Uri.encode("http://h5/page") + "&title=T"
                + "&description=D&thumbURL=" + Uri.encode("http://h5/t.png") + "&extInfo=e"), 4, "shareToWXFriend", "onShare");
        Bundle share = lastShare(ShareTargetApp.WX);
        assertEquals("http://h5/page", share.getString("url"));
        assertEquals("T", share.getString("title"));
        assertEquals("D", share.getString("desc"));
        assertEquals("http://h5/t.png", share.getString("imageUrl"));
        api.checkWXCallBack(ShareTargetApp.WX.takeAnswer());
        // The page answer is posted to the main looper, so the looper must be drained before the
        // last loaded URL is read.
        ShadowLooper.idleMainLooper();
        String js = shadowOf(web).getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:onShare(") && js.contains("WXFriendURL") && js.contains("\"seqid\":4"));

        // A share the page did not start must not reach the page, so the last loaded URL stays the
        // earlier answer.
        api.shareURLToQQFriend("t", "d", "", "", "");
        ShadowLooper.idleMainLooper();
        assertEquals(js, shadowOf(web).getLastLoadedUrl());

        // A QZone share with only a title fails and the page gets retCode -1; the escaped quotes
        // show the ret travels as a JSON string nested inside the callback argument.
        bridge.shareToQZone(Uri.parse("jsb://share?title=T"), 5, "shareToQZone", "onShare");
        ShadowLooper.idleMainLooper();
        js = shadowOf(web).getLastLoadedUrl();
        assertTrue(js, js.contains("QZoneURL") && js.contains("retCode\\\":-1"));
    }
}
