package com.tencent.ysdk.example;

import android.app.Activity;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.shell.framework.YSDKInnerApi;
import com.tencent.ysdk.stub.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * An example host that plays the game under Robolectric: it starts the backend stand-in, creates a
 * game activity, initialises the SDK, logs in with QQ and prints what the game sees. Run it with
 * the README's start command; it is not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    private UserLoginRet result;

    @Test
    public void play() throws Exception {
        BackendServer.start();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        YSDKInnerApi.init(RuntimeEnvironment.getApplication(), null);
        YSDKInnerApi.setUserListener(new UserListener() {
            @Override
            public void OnLoginNotify(UserLoginRet ret) {
                result = ret;
            }

            @Override
            public void OnWakeupNotify(WakeupRet ret) {
            }

            @Override
            public void OnRelationNotify(UserRelationRet ret) {
            }
        });
        YSDKInnerApi.onCreate(game);
        YSDKInnerApi.onResume(game);
        System.out.println("YSDK " + YSDKInnerApi.getVersion() + ", channel " + YSDKInnerApi.getChannelId());

        YSDKInnerApi.login(ePlatform.QQ);
        for (int i = 0; i < 500 && result == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        System.out.println("login result:\n" + result);
        UserLoginRet record = YSDKInnerApi.getLoginRecord();
        System.out.println("login record: open id " + record.open_id + ", pf " + YSDKInnerApi.getPf()
                + ", access token " + record.getAccessToken());

        YSDKInnerApi.logout();
        System.out.println("after logout, record ret " + YSDKInnerApi.getLoginRecord().ret);
        YSDKInnerApi.onPause(game);
        YSDKInnerApi.onDestroy(game);
    }
}
