/*
 * Tests QQ and WX login, local relogin, logout, WX wake-up and user switching against PlatformApp.
 * setUp registers a UserListener that sorts login, wake-up and relation notices into separate
 * lists, plus an inner listener on UserApi that fills innerResults. awaitResult waits for login
 * notices and consumes them in order. The wakeup helper builds the one-time code and open id the
 * WX app would hand over, so a test can log in an account it chooses.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;
import android.content.Intent;

import com.tencent.ysdk.TestHost;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.shell.framework.YSDKInnerApi;
import com.tencent.ysdk.stub.client.PlatformApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PlatformLoginTest {
    private final List<UserLoginRet> results = new ArrayList<>();
    private final List<WakeupRet> wakeups = new ArrayList<>();
    private final List<UserRelationRet> relations = new ArrayList<>();
    private Activity activity;
    /**
     * Filled by the inner listener and compared against the public notice.
     */
    private final List<UserLoginRet> innerResults = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        activity = TestHost.start();
        YSDKInnerApi.setUserListener(new UserListener() {
            @Override
            public void OnLoginNotify(UserLoginRet ret) {
                results.add(ret);
            }

            @Override
            public void OnWakeupNotify(WakeupRet ret) {
                wakeups.add(ret);
            }

            @Override
            public void OnRelationNotify(UserRelationRet ret) {
                relations.add(ret);
            }
        });
        UserApi.addInnerListener(innerResults::add);
    }

    /**
     * Takes the oldest pending notice, so the next call waits for a new one.
     */
    private UserLoginRet awaitResult() throws Exception {
        TestHost.await(() -> !results.isEmpty());
        return results.remove(0);
    }

    @Test
    public void qqLoginGivesTheIssuedUserAndLogoutForgetsIt() throws Exception {
        YSDKInnerApi.login(ePlatform.QQ);
        UserLoginRet ret = awaitResult();
        assertEquals(0, ret.ret);
        assertEquals(ePlatform.QQ.val(), ret.platform);
        assertFalse(ret.open_id.isEmpty());
        assertFalse(ret.getAccessToken().isEmpty());
        assertFalse(ret.getPayToken().isEmpty());
        // The inner listener hears the same login, with the same open id.
        assertEquals(ret.open_id, innerResults.get(0).open_id);

        UserLoginRet record = YSDKInnerApi.getLoginRecord();
        assertEquals(ret.open_id, record.open_id);
        assertEquals(ret.pf, YSDKInnerApi.getPf());
        assertEquals(ret.pf_key, YSDKInnerApi.getPfKey());
        UserLoginRet filled = new UserLoginRet();
        // The filling overload returns the platform value of the stored login.
        assertEquals(ePlatform.QQ.val(), YSDKInnerApi.getLoginRecord(filled));

        YSDKInnerApi.autoLogin();
        assertEquals(ret.open_id, awaitResult().open_id);

        YSDKInnerApi.logout();
        // After logout the record holds a failure code, and autoLogin then fails with flag 3100.
        assertNotEquals(0, YSDKInnerApi.getLoginRecord().ret);
        YSDKInnerApi.autoLogin();
        assertEquals(3100, awaitResult().flag);
    }

    @Test
    public void wxLoginIsSavedForLocalLoginAndClearedOnLogout() throws Exception {
        YSDKInnerApi.login(ePlatform.WX);
        UserLoginRet ret = awaitResult();
        assertEquals(0, ret.ret);
        assertEquals(ePlatform.WX.val(), ret.platform);
        // A WX login is also saved in WxUserTableModel, and logout empties the access token stored
        // there.
        assertEquals(ret.open_id, WxUserTableModel.getLatestTokenInfo().open_id);
        assertFalse(ret.getRefreshToken().isEmpty());

        YSDKInnerApi.autoLogin();
        UserLoginRet local = awaitResult();
        assertEquals(0, local.ret);
        assertEquals(ret.open_id, local.open_id);

        YSDKInnerApi.logout();
        assertTrue(WxUserTableModel.getLatestTokenInfo().accessToken.isEmpty());
        assertNotEquals(ret.open_id, YSDKInnerApi.getLoginRecord().open_id);
    }

    /** The WX app wakes the game with a one-time code for the account; answers the account's open id. */
    private String wakeup(String account) {
        String appId = PlatformLoginRequest.appId(ePlatform.WX);
        // The code and the open id are both signed with the WX app id and the account name, tying
        // them to this account.
        String code = account + ".1." + PlatformApp.sign(appId, account, "1");
        String openId = PlatformApp.sign(appId, account, "openid").toUpperCase();
        YSDKInnerApi.handleIntent(new Intent().putExtra("wx_code", code).putExtra("wx_openid", openId));
        // handleIntent reports the wake-up on the listener before it returns.
        assertEquals(ePlatform.WX.val(), wakeups.remove(0).platform);
        return openId;
    }

    @Test
    public void wxWakeupLogsInTheHandedOverUserAndSwitchUserNeedsOne() throws Exception {
        // Starting logged out, there is no pending account, so switchUser returns false.
        YSDKInnerApi.logout();
        assertFalse(YSDKInnerApi.switchUser(true));
        String first = wakeup("first");
        UserLoginRet woken = awaitResult();
        assertEquals(0, woken.ret);
        assertEquals(first, woken.open_id);
        // The woken account is already the current user, so there is nothing to switch to.
        assertFalse(YSDKInnerApi.switchUser(true));
        assertEquals(first, YSDKInnerApi.getLoginRecord().open_id);
        // A re-created activity hands the same wake-up again: the spent code is not sent again.
        wakeup("first");
        assertFalse(YSDKInnerApi.switchUser(true));

        YSDKInnerApi.queryUserInfo(ePlatform.WX);
        TestHost.await(() -> !relations.isEmpty());
        assertEquals(first, relations.get(0).persons.get(0).openId);

        // A wake-up for another account while one is logged in leaves the current login alone and
        // holds the new account for switchUser.
        String other = wakeup("other");
        assertEquals(first, YSDKInnerApi.getLoginRecord().open_id);
        assertTrue(YSDKInnerApi.setAntiAddictGameStart());
        // switchUser(false) confirms that an account is pending but keeps it pending and stops new
        // play sessions; switchUser(true) then logs that account in.
        assertTrue(YSDKInnerApi.switchUser(false));
        assertFalse(YSDKInnerApi.setAntiAddictGameStart());
        assertTrue(YSDKInnerApi.switchUser(true));
        UserLoginRet switched = awaitResult();
        assertEquals(0, switched.ret);
        assertEquals(other, switched.open_id);
        // The switch uses up the pending account, so there is none left for another switch.
        assertFalse(YSDKInnerApi.switchUser(true));
        assertEquals(other, YSDKInnerApi.getLoginRecord().open_id);
    }

    @Test
    public void initWithAutoLoginLogsInAgainOnTheFirstResume() throws Exception {
        YSDKInnerApi.login(ePlatform.QQ);
        String openId = awaitResult().open_id;
        // With auto-login on, init logs in again only on the first onResume; a second resume
        // brings no notice, even after the looper is idled.
        YSDKInnerApi.init(true);
        YSDKInnerApi.onResume(activity);
        assertEquals(openId, awaitResult().open_id);
        YSDKInnerApi.onResume(activity);
        ShadowLooper.idleMainLooper();
        assertTrue(results.isEmpty());
    }

    @Test
    public void anUnsupportedPlatformFailsWithAFlag() throws Exception {
        YSDKInnerApi.login(ePlatform.Guest);
        UserLoginRet ret = awaitResult();
        assertEquals(1, ret.ret);
        assertEquals(8004, ret.flag);
    }
}
