/*
 * Robolectric tests that start the SDK through TestHost before each test. They check that init
 * registers every named module and that config values come from the shipped file, with the
 * caller's default when a key is missing or not an int. They also check that lifecycle calls
 * change SdkContext's foreground state and current activity, and that the activity tracker records
 * the activity in front.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;

import com.tencent.ysdk.TestHost;
import com.tencent.ysdk.shell.framework.ActivityShowTracker;
import com.tencent.ysdk.shell.framework.SdkContext;
import com.tencent.ysdk.shell.framework.YSDKInnerApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = TestHost.start();
    }

    @Test
    public void initStartsEveryModule() {
        for (String name : new String[]{"stat", "bugly", "user_qq", "user_wx", "user_phone", "user_free_login", "user",
                "share", "icon", "h5game"}) {
            assertNotNull(name, ModuleManager.getInstance().getModule(name));
        }
    }

    @Test
    public void configIsReadFromTheShippedFileWithDefaultsForMissingOrBadValues() {
        assertEquals("00000000", YSDKInnerApi.getChannelId());
        // The shipped value 2 wins over the default 9.
        assertEquals(2, ConfigReader.getInt("YSDK_SELFUPDATE_CHECK_INTERVAL", 9));
        assertEquals(5, ConfigReader.getInt("NO_SUCH_KEY", 5));
        // YSDK_URL holds a URL rather than an integer, so the default 7 comes back.
        assertEquals(7, ConfigReader.getInt("YSDK_URL", 7));
        assertTrue(ConfigReader.getBoolean("NO_SUCH_KEY", true));
    }

    @Test
    public void lifecycleReachesTheContext() {
        assertTrue(SdkContext.getInstance().isForeground(activity));
        YSDKInnerApi.onPause(activity);
        assertFalse(SdkContext.getInstance().isForeground(activity));
        YSDKInnerApi.onResume(activity);
        assertTrue(SdkContext.getInstance().isForeground(activity));
        YSDKInnerApi.onDestroy(activity);
        // After onDestroy the context holds no current activity at all.
        assertNull(SdkContext.getInstance().getCurrentActivity());
    }

    @Test
    public void theTrackerRecordsTheActivityInFront() throws Exception {
        // The tracker keeps an activity that stayed over two minutes of wall-clock time.
        Field lastTrackTime = ActivityShowTracker.class.getDeclaredField("lastTrackTime");
        lastTrackTime.setAccessible(true);
        // Moving lastTrackTime 180000 ms back by reflection makes the resumed activity count as
        // shown long enough without waiting in real time.
        lastTrackTime.set(ActivityShowTracker.getInstance(), System.currentTimeMillis() - 180000L);
        // run() is called directly on the test thread, so the result can be checked on the next
        // line.
        new ScheduledTask("YSDKActivityTrackerTask").run();
        assertEquals(activity.getClass().getName(), ActivityShowTracker.getInstance().getLongestActivity());
    }
}
