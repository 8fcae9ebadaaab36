/*
 * Forwards each lifecycle step the SDK needs to YSDKInnerApi, passing the activity itself, along
 * with every intent the activity is started or restarted with and every activity result.
 */
package com.tencent.ysdk.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.ysdk.shell.framework.YSDKInnerApi;

/**
 * The game's activity: forwards its lifecycle to the SDK, as a game must.
 */
public class GameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YSDKInnerApi.onCreate(this);
        // The launch intent is handed over only after onCreate, so the SDK already knows this
        // activity.
        YSDKInnerApi.handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        YSDKInnerApi.handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        YSDKInnerApi.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        YSDKInnerApi.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // The SDK is told before super.onDestroy, while the activity is still alive, which is the
        // reverse of the other forwards.
        YSDKInnerApi.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        YSDKInnerApi.onActivityResult(requestCode, resultCode, data);
    }
}
