/*
 * Wires a printing user listener into the SDK, then drives GameActivity through Robolectric so the
 * game's application and activity start the SDK as they would on a device. After start-up it
 * prints the SDK's version facts and which of the listed module names the ModuleManager holds. It
 * then lets queued main-thread work run and takes the activity down.
 */
package com.tencent.ysdk.example;

import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.shell.ModuleManager;
import com.tencent.ysdk.shell.framework.YSDKInnerApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The example host: Robolectric plays the device, GameApplication starts the SDK and GameActivity
 * forwards its lifecycle. It prints what the SDK tells the game. Run it with the README's start
 * command; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApplication.class)
public class ExampleHost {
    /**
     * Names probed after start-up; only those the ModuleManager returns non-null for are printed,
     * in this order.
     */
    private static final String[] MODULES = {"stat", "bugly", "user_qq", "user_wx", "user_phone", "user_free_login",
            "user", "share", "icon", "h5game"};

    @Test
    public void play() {
        // Set before the activity is built, so notices raised while it starts are printed too.
        YSDKInnerApi.setUserListener(new UserListener() {
            @Override
            public void OnLoginNotify(UserLoginRet ret) {
                System.out.println("OnLoginNotify:\n" + ret);
            }

            @Override
            public void OnWakeupNotify(WakeupRet ret) {
                System.out.println("OnWakeupNotify: platform " + ret.platform + ", open id " + ret.open_id);
            }

            @Override
            public void OnRelationNotify(UserRelationRet ret) {
                System.out.println("OnRelationNotify: ret " + ret.ret + ", " + ret.persons.size() + " persons");
            }
        });
        // setup() runs create, start, postCreate, resume and visible, so onCreate, handleIntent
        // and onResume all reach the SDK before the prints below.
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        System.out.println("version " + YSDKInnerApi.getVersion() + ", channel " + YSDKInnerApi.getChannelId()
                + ", debug " + YSDKInnerApi.isDebugVersion() + ", device " + YSDKInnerApi.getDeviceModel());
        StringBuilder started = new StringBuilder("modules started:");
        for (String name : MODULES) {
            if (ModuleManager.getInstance().getModule(name) != null) {
                started.append(' ').append(name);
            }
        }
        System.out.println(started);
        // Runs work posted to the main looper, such as Handler posts, so their prints appear
        // before teardown.
        ShadowLooper.idleMainLooper();
        // pause, stop and destroy carry the activity down, reaching the SDK's onPause and
        // onDestroy.
        game.pause().stop().destroy();
    }
}
