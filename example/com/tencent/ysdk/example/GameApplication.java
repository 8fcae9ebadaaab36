package com.tencent.ysdk.example;

import android.app.Application;

import com.tencent.ysdk.shell.framework.YSDKInnerApi;
import com.tencent.ysdk.stub.backend.BackendServer;

/**
 * The game's application: starts the backend stand-in the config points at, then the SDK.
 */
public class GameApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // The backend must be running before init, which points at it.
            BackendServer.start();
        } catch (Exception e) {
            // A failure aborts application start rather than running without a backend.
            throw new IllegalStateException(e);
        }
        YSDKInnerApi.init(this, null);
    }
}
