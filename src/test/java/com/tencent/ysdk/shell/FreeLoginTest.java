/*
 * Tests free login while the SDK runs inside a cloud-game host. setUp marks the CgSdk host as a
 * cloud environment with qq and wechat before starting the SDK, and records every login result.
 * info() builds launch info as JSON, which is either sent as a host event or set directly on the
 * free-login API. awaitResult takes results one at a time in arrival order. The tests check result
 * codes, stored tokens, events sent back to the host, host properties, and behaviour with no
 * modules or outside the cloud.
 */
package com.tencent.ysdk.shell;

import com.tencent.gamematrixsdk.CgSdk;
import com.tencent.ysdk.TestHost;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.impl.freelogin.IFreeLoginUserApi;
import com.tencent.ysdk.shell.framework.YSDKInnerApi;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FreeLoginTest {
    /**
     * Copy-on-write because the SDK adds results from callback threads while the test thread polls
     * and removes them.
     */
    private final List<UserLoginRet> results = new CopyOnWriteArrayList<>();
    private final CgSdk host = CgSdk.getInstance();
    private IFreeLoginUserApi api;

    @Before
    public void setUp() throws Exception {
        // Set before TestHost.start so the cloud environment is already in place when the SDK
        // starts.
        host.setCloudGameEnv(true, "qq", "wechat");
        TestHost.start();
        api = YSDKInnerApi.getFreeLoginUserApiInstance();
        TestHost.recordLogins(results);
    }

    /**
     * Builds WX launch info: for open id a, the refresh token is rt-a and yyb_extra is a nested
     * JSON string whose openId is yyb-a.
     */
    private static String info(int mode, String openId, String token, String launch) throws Exception {
        return new JSONObject().put("platform", ePlatform.WX.val()).put("login_mode", mode).put("open_id", openId)
                .put("access_token", token).put("refresh_token", "rt-" + openId).put("launch_info", launch)
                .put("yyb_extra", "{\"openId\":\"yyb-" + openId + "\"}").toString();
    }

    /**
     * Removes the oldest result, so each call pairs with one login callback and no result is seen
     * twice.
     */
    private UserLoginRet awaitResult() throws Exception {
        TestHost.await(() -> !results.isEmpty());
        return results.remove(0);
    }

    @Test
    public void wxFreeLoginFromTheHostsLaunchInfoLogsInAndTellsTheHost() throws Exception {
        assertTrue(YSDKInnerApi.isCloudEnv());
        // The host's first recorded event is the init result sent when the SDK started in the
        // cloud.
        assertTrue(host.getSentEvents().get(0).contains("YSDK_CG_INIT_RESULT_EVENT"));
        int sent = host.getSentEvents().size();

        // Mode 5 launch info with cloud_login, sent as a host event, logs in with WeChat without
        // any login() call.
        host.sendClientEvent(new JSONObject().put("eventName", "YSDK_LAUNCH_INFO_EVENT")
                .put("eventData", info(5, "cloud-wx", "at-1", "cloud_login")).toString());
        UserLoginRet ret = awaitResult();
        assertEquals(0, ret.ret);
        assertEquals(ePlatform.WX.val(), ret.platform);
        assertEquals("cloud-wx", ret.open_id);
        assertEquals("cloud-wx", WxUserTableModel.getLatestTokenInfo().open_id);
        assertTrue(api.userCloudLoginRecord());
        assertTrue(api.isCloudLaunchInfoValid());
        // The nested yyb_extra openId is stored under FreeLoginInfoActivity.
        assertTrue(((String) ObjectStorage.getObject("FreeLoginInfoActivity", "")).contains("yyb-cloud-wx"));
        // the launch info's token is not written to the log
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains("at-1")));

        // Only events sent after the launch info are checked; isLoginSucc carries an escaped quote
        // because the result JSON is nested as a string inside the event.
        String events = host.getSentEvents().subList(sent, host.getSentEvents().size()).toString();
        assertTrue(events.contains("YSDK_LOGIN_CALLBACK_RESULT_EVENT"));
        assertTrue(events.contains("YSDK_LOGIN_RESULT_EVENT"));
        assertTrue(events.contains("cloud-wx"));
        assertTrue(events.contains("isLoginSucc\\\":true"));

        // After a QQ login, mode 6 launch info with cloud_record switches the user back to WX.
        YSDKInnerApi.login(ePlatform.QQ);
        awaitResult();
        host.sendClientEvent(new JSONObject().put("eventName", "YSDK_LAUNCH_INFO_EVENT")
                .put("eventData", info(6, "cloud-wx6", "at-6", "cloud_record")).toString());
        assertEquals(ePlatform.WX.val(), awaitResult().platform);
    }

    @Test
    public void loginModesEndInTheModulesCallbackWithTheAskedPlatform() throws Exception {
        // Mode 6 info set directly makes login(WX) complete from that info, using its open id.
        api.setLoginInfo(info(6, "mode6", "at-6", "cloud_record"));
        YSDKInnerApi.login(ePlatform.WX);
        UserLoginRet ret = awaitResult();
        assertEquals(0, ret.ret);
        assertEquals(ePlatform.WX.val(), ret.platform);
        assertEquals("mode6", ret.open_id);

        UserLoginRet before = new UserLoginRet();
        // loginBeforeCheck fills the given result with the stored user and returns the WX platform
        // value; it also fires one callback, which the next line consumes.
        assertEquals(ePlatform.WX.val(), api.loginBeforeCheck(ePlatform.WX, before));
        assertEquals("mode6", before.open_id);
        assertEquals("mode6", awaitResult().open_id);
        // After logout, autoLogin with the launch info already used ends with flag 103102.
        YSDKInnerApi.logout();
        YSDKInnerApi.autoLogin();
        assertEquals(103102, awaitResult().flag);

        // Mode 4 completes with the platform free login message, while mode 1 ends with flag 8004.
        api.setLoginInfo(info(4, "mode4", "at-4", "cloud_login"));
        api.setupCGLoginInfo();
        assertEquals("platform free login succ!", awaitResult().msg);

        api.setLoginInfo(info(1, "mode1", "at-1", "cloud_login"));
        api.setupCGLoginInfo();
        assertEquals(8004, awaitResult().flag);
    }

    @Test
    public void invalidLaunchInfoEndsIn103104AndSpentInfoIn103102() throws Exception {
        // An empty token with launch_info other makes the info invalid, so the login ends with
        // flag 103104.
        api.setLoginInfo(info(6, "notoken", "", "other"));
        assertFalse(api.isCloudLaunchInfoValid());
        assertFalse(api.userCloudLoginRecord());
        // The Guest check fails, while the WX check passes with the true argument.
        assertFalse(FreeLoginUserManager.getInstance().checkLoginInfo(ePlatform.Guest.val()));
        assertTrue(FreeLoginUserManager.getInstance().checkLoginInfoValid(ePlatform.WX.val(), true));
        YSDKInnerApi.login(ePlatform.WX);
        assertEquals(103104, awaitResult().flag);

        // Valid info followed by the manager's logout counts as used, so the next login ends with
        // 103102.
        api.setLoginInfo(info(6, "spent", "at-s", "cloud_login"));
        FreeLoginUserManager.getInstance().logout();
        YSDKInnerApi.login(ePlatform.WX);
        assertEquals(103102, awaitResult().flag);
    }

    @Test
    public void cloudGettersReadTheHostsProperties() {
        // Each getter reads one system property set by the host; the loginplatforms value 3 is
        // parsed to an int.
        ShadowSystemProperties.override("vendor.ysdk.channel", "ch-1");
        ShadowSystemProperties.override("javaprop.platformid", "pid-1");
        ShadowSystemProperties.override("javaprop.client_offerid", "offer-1");
        ShadowSystemProperties.override("javaprop.client_openid", "client-1");
        ShadowSystemProperties.override("javaprop.gamematrix.bizid", "biz-1");
        ShadowSystemProperties.override("javaprop.linkid", "link-1");
        ShadowSystemProperties.override("javaprop.ysdk.loginplatforms", "3");
        assertEquals("ch-1", api.getCloudChannelId());
        assertEquals("pid-1", api.getCloudPlatformId());
        assertEquals("offer-1", api.getClientOfferId());
        assertEquals("client-1", api.getClientOpenId());
        assertEquals("biz-1", api.getCloudBizId());
        assertEquals("link-1", api.getLinkId());
        assertEquals(3, api.getSupportLoginPlatforms());
        // H5 pay is allowed while its property is unset and turned off once the property reads
        // false.
        assertTrue(api.canUseH5Pay());
        ShadowSystemProperties.override("javaprop.ysdk.canuseh5pay", "false");
        assertFalse(api.canUseH5Pay());
        // With these properties, cgInnerLogin accepts QQ and refuses Phone.
        assertTrue(FreeLoginUserManager.getInstance().cgInnerLogin(ePlatform.QQ));
        assertFalse(FreeLoginUserManager.getInstance().cgInnerLogin(ePlatform.Phone));
    }

    @Test
    public void withoutTheLoginModulesCloudLaunchInfoOnlyLogs() throws Exception {
        // Empties ModuleManager's live module map so the free-login paths find no login module;
        // the test passes if none of the calls throw, and finally puts every module back.
        Map<String, BaseModule> modules = ReflectionHelpers.getField(ModuleManager.getInstance(), "modules");
        Map<String, BaseModule> all = new HashMap<>(modules);
        modules.clear();
        try {
            // A new manager built by reflection, so the shared instance keeps its state.
            FreeLoginUserManager manager = ReflectionHelpers.callConstructor(FreeLoginUserManager.class);
            manager.setLoginInfo(info(6, "nomodule", "at-n", "cloud_record"));
            manager.setupCGLoginInfo();
            ReflectionHelpers.callConstructor(WxLoginProxy.class).loginWithCloudRecord(new AccessTokenInfo());
            QqLoginStore.getInstance().loginWithCloudRecord(new QqLoginRecord());
        } finally {
            modules.putAll(all);
        }
    }

    @Test
    public void outsideTheCloudThePlatformLogsInAndNothingIsSent() throws Exception {
        // Outside the cloud the channel id is empty and a QQ login succeeds without sending any
        // host event; finally restores the cloud setup for later tests.
        host.setCloudGameEnv(false);
        try {
            assertFalse(YSDKInnerApi.isCloudEnv());
            assertEquals("", api.getCloudChannelId());
            int sent = host.getSentEvents().size();
            YSDKInnerApi.login(ePlatform.QQ);
            assertEquals(0, awaitResult().ret);
            assertEquals(sent, host.getSentEvents().size());
        } finally {
            host.setCloudGameEnv(true, "qq", "wechat");
        }
    }
}
