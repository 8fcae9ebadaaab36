package com.tencent.ysdk;

import android.app.Activity;

import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.shell.framework.SdkContext;
import com.tencent.ysdk.shell.framework.YSDKInnerApi;
import com.tencent.ysdk.stub.backend.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Plays the game for the tests: starts the backend stand-in, initialises the SDK once per JVM (each
 * test class runs in its own), and resumes a game activity.
 */
public final class TestHost {
    private TestHost() {
    }

    public static Activity start() throws Exception {
        BackendServer.start();
        // Init runs only while the context has no application yet, so later tests in the same JVM
        // reuse the first init.
        if (SdkContext.getInstance().getApplication() == null) {
            YSDKInnerApi.init(RuntimeEnvironment.getApplication(), null);
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // onCreate comes before onResume, so the SDK sees a created activity reach the foreground,
        // as CoreTest checks.
        YSDKInnerApi.onCreate(activity);
        YSDKInnerApi.onResume(activity);
        return activity;
    }

    /** Sets a game UserListener that keeps each login result in the given list. */
    public static void recordLogins(final List<UserLoginRet> results) {
        YSDKInnerApi.setUserListener(new UserListener() {
            @Override
            public void OnLoginNotify(UserLoginRet ret) {
                results.add(ret);
            }

            @Override
            public void OnWakeupNotify(WakeupRet ret) {
            }

            @Override
            public void OnRelationNotify(UserRelationRet ret) {
            }
        });
    }

    /** Runs the main looper until the condition holds; answers arrive from background threads. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // Ten seconds from now; a condition still false by then fails the test.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Callbacks posted to the main looper run only when it is idled here. The sleep then
            // gives background threads time to answer.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
