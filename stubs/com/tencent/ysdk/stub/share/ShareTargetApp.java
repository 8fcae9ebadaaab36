// Stand-in for the QQ and WX apps that receive a share. Each keeps the shares it is sent and
// answers as the app does when it returns to the game: an Intent with "errCode" 0 (shared) or
// 1 (the user cancelled, when the run says so). The game forwards the answer: QQ's through
// onActivityResult with the request code it was started with, WX's through checkWXCallBack.
package com.tencent.ysdk.stub.share;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ShareTargetApp {
    public static final ShareTargetApp QQ = new ShareTargetApp("QQ");
    public static final ShareTargetApp WX = new ShareTargetApp("WX");

    private final String name;
    private final List<Bundle> received = new ArrayList<>();
    private boolean userCancels;
    private Intent answer;
    private int requestCode;

    private ShareTargetApp(String name) {
        this.name = name;
    }

    public synchronized void receive(int requestCode, Bundle share) {
        Log.i("ShareTargetApp", name + " received " + share);
        received.add(share);
        this.requestCode = requestCode;
        answer = new Intent().putExtra("errCode", userCancels ? 1 : 0).putExtra("app", name);
    }

    // The run's side: what the user does in the app, and what the app has been sent.

    public synchronized void setUserCancels(boolean userCancels) {
        this.userCancels = userCancels;
    }

    public synchronized List<Bundle> getReceived() {
        return new ArrayList<>(received);
    }

    public synchronized int getRequestCode() {
        return requestCode;
    }

    public synchronized Intent takeAnswer() {
        Intent taken = answer;
        answer = null;
        return taken;
    }
}
