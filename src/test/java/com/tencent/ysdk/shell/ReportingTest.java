/*
 * Checks what the SDK sends to BeaconReport and CrashReport: game events, role info, errors,
 * device-info events, piped events, device ids and crash data. BeaconReport keeps each sent event
 * in a list, which sent() scans from the newest, matching both the code and the game's app id as
 * the app key. Logins are recorded so tests can check that the open id reaches UserAction,
 * CrashReport and event params. The last test switches both modules off in ConfigReader's private
 * config, checks that nothing is sent or installed, then switches them back on.
 */
package com.tencent.ysdk.shell;

import android.os.Build;

import com.tencent.bugly.opengame.crashreport.CrashReport;
import com.tencent.ydkbeacon.event.UserAction;
import com.tencent.ydkbeacon.event.open.BeaconEvent;
import com.tencent.ydkbeacon.event.open.BeaconReport;
import com.tencent.ysdk.TestHost;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.SdkContext;
import com.tencent.ysdk.shell.framework.YSDKInnerApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReportingTest {
    private final List<UserLoginRet> logins = new ArrayList<>();
    /**
     * BeaconReport's live list of sent events, shared by every report in the run.
     */
    private final List<BeaconEvent> events = BeaconReport.getInstance().events;

    @Before
    public void setUp() throws Exception {
        TestHost.start();
        TestHost.recordLogins(logins);
    }

    /** The last event sent to the game's app key under this code. */
    private BeaconEvent sent(String code) {
        // Scanning from the end finds the newest match, so an older event with the same code
        // cannot hide a later one.
        for (int i = events.size() - 1; i >= 0; i--) {
            BeaconEvent event = events.get(i);
            // Events under other app keys, such as the SDK's own copies, are skipped.
            if (code.equals(event.code) && SdkContext.getInstance().getAppId().equals(event.appKey)) {
                return event;
            }
        }
        // Throwing here makes a missing event fail the test with its code named.
        throw new AssertionError("not sent: " + code);
    }

    @Test
    public void gameEventsAndRoleReportsCarryTheLoginsOpenId() throws Exception {
        YSDKInnerApi.login(ePlatform.QQ);
        TestHost.await(() -> !logins.isEmpty());
        String openId = logins.get(0).open_id;
        // Logging in sets the open id as the user id in both UserAction and CrashReport.
        assertEquals(openId, UserAction.getUserID());
        assertEquals(openId, CrashReport.userId);

        HashMap<String, String> params = new HashMap<>();
        params.put("level", "3");
        // The game's params are kept, and openid, the platform value as text and the event userId
        // are added from the login.
        YSDKInnerApi.reportEvent("Game_Level_Up", params, true);
        BeaconEvent event = sent("Game_Level_Up");
        assertEquals("3", event.params.get("level"));
        assertEquals(openId, event.params.get("openid"));
        assertEquals(String.valueOf(ePlatform.QQ.val()), event.params.get("platform"));
        assertEquals(openId, event.userId);

        // Role info is sent under YSDK_User_Role_Info with role name, zone name and open id,
        // marked as a success.
        YSDKInnerApi.reportGameRoleInfo("1", "north", "r7", "hero", 0, 5, 0, null);
        BeaconEvent role = sent("YSDK_User_Role_Info");
        assertEquals("hero", role.params.get("roleName"));
        assertEquals("north", role.params.get("zoneName"));
        assertEquals(openId, role.params.get("openid"));
        assertTrue(role.succeed);
        // the SDK's own copy goes without the YSDK_ prefix
        assertEquals("BEACON_APP_KEY_PLACEHOLDER", events.get(events.indexOf(role) + 1).appKey);
        assertEquals("User_Role_Info", events.get(events.indexOf(role) + 1).code);
    }

    @Test
    public void errorsDeviceEventsAndPipedEventsAreReported() {
        HashMap<String, String> params = new HashMap<>();
        params.put("where", "shop");
        // A stat error goes out as a failed event, with the throwable's toString as msg and a
        // stack trace that includes this test class.
        YSDKInnerApi.reportStatError(params, new IllegalStateException("broken"));
        BeaconEvent error = sent("YSDK_Stat_Error");
        assertFalse(error.succeed);
        assertEquals("shop", error.params.get("where"));
        assertEquals("java.lang.IllegalStateException: broken", error.params.get("msg"));
        assertTrue(String.valueOf(error.params.get("stack")).contains("ReportingTest"));
        assertFalse(sent("YSDK_Startup_Check").succeed);
        assertTrue(ErrorReporter.getStat().reportSimpleEvent("YSDK_Simple", params, false));
        assertFalse(sent("YSDK_Simple").succeed);

        // The numeric code is sent as text, together with Build.MODEL and the QIMEI36 id.
        YSDKInnerApi.reportApiEventWithDeviceInfo("Game_Api", 7, "toast", null);
        BeaconEvent api = sent("Game_Api");
        assertEquals("7", api.params.get("code"));
        assertEquals(Build.MODEL, api.params.get("model"));
        assertEquals(YSDKInnerApi.getQImei36(), api.params.get("qimei36"));
        assertFalse(api.succeed);

        // A piped event with id 12 answers ret "0" and is sent as YSDK_Pipe_Event_12 with the
        // given params.
        Map result = YSDKInnerApi.pipeEventDispatchEvent(12, params);
        assertEquals("0", result.get("ret"));
        assertEquals("shop", sent("YSDK_Pipe_Event_12").params.get("where"));
    }

    @Test
    public void deviceIdsComeFromTheQimeiSdkAndTheDevice() {
        String qimei36 = YSDKInnerApi.getQImei36();
        // QIMEI36 has 36 characters, and the short QIMEI is its first 16 characters once the
        // dashes are removed.
        assertEquals(36, qimei36.length());
        assertEquals(qimei36.replace("-", "").substring(0, 16), YSDKInnerApi.getQImei());
        // StatModule turns OAID collection off
        assertEquals("", YSDKInnerApi.getOAID());
        assertEquals(Build.MODEL, YSDKInnerApi.getDeviceModel());
    }

    @Test
    public void aCrashReachesTheCallbackWithTheListenersMessageAndData() throws Exception {
        // Once TestHost has started, the crash strategy already carries the SDK package name.
        assertEquals("com.tencent.ysdk", CrashReport.strategy.packageName);
        YSDKInnerApi.setBuglyListener(new BuglyListener() {
            @Override
            public String OnCrashExtMessageNotify() {
                return "boss fight";
            }

            @Override
            public byte[] OnCrashExtDataNotify() {
                return new byte[]{1, 2};
            }
        });
        // The crash runs on its own thread, so the default uncaught handler catches it rather than
        // JUnit.
        crash("boom");
        assertEquals("boom", CrashReport.lastCrash.get("message"));
        Map extra = (Map) CrashReport.lastCrash.get("map");
        assertEquals("boss fight", extra.get("extmsg"));
        assertEquals(SdkContext.getInstance().getVersion(), extra.get("ysdkver"));
        assertArrayEquals(new byte[]{1, 2}, (byte[]) CrashReport.lastCrash.get("data"));

        // without a listener the game's native code is asked; a game without one gives nothing
        YSDKInnerApi.setBuglyListener(null);
        crash("again");
        assertEquals("", ((Map) CrashReport.lastCrash.get("map")).get("extmsg"));
        assertEquals(0, ((byte[]) CrashReport.lastCrash.get("data")).length);
    }

    /**
     * The uncaught handler runs on the dying thread before it ends, so by the time join returns
     * the crash has been recorded.
     */
    private static void crash(String message) throws InterruptedException {
        Thread thread = new Thread(() -> {
            throw new IllegalStateException(message);
        });
        thread.start();
        thread.join();
    }

    @Test
    public void switchedOffModulesSendAndInstallNothing() throws Exception {
        // The config Properties is a private static field, reached by reflection so both switches
        // can be turned off for this test; finally turns them back on.
        Field field = ConfigReader.class.getDeclaredField("config");
        field.setAccessible(true);
        Properties config = (Properties) field.get(null);
        config.setProperty("YSDK_BEACON_SWITCH", "false");
        config.setProperty("YSDK_BUGLY_SWITCH", "false");
        try {
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            CrashReport.UserStrategy strategy = CrashReport.strategy;
            // New module instances read the switched-off config when they init.
            StatModule stat = new StatModule();
            stat.init();
            new BuglyModule().init();
            int count = events.size();
            // reportEvent returns false and adds nothing to the events list.
            assertFalse(stat.reportEvent("YSDK_Off", true, 0, 0, new HashMap(), null, true));
            assertEquals(count, events.size());
            // Bugly installs no handler and leaves the crash strategy untouched; the prior handler
            // is not null, so the same-instance check has something real to compare.
            assertSame(handler, Thread.getDefaultUncaughtExceptionHandler());
            assertSame(strategy, CrashReport.strategy);
            assertNotNull(handler);
        } finally {
            config.setProperty("YSDK_BEACON_SWITCH", "true");
            config.setProperty("YSDK_BUGLY_SWITCH", "true");
        }
    }
}
