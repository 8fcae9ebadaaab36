// Stand-in for the cloud-game host SDK. The run that uses it says whether the game is in the cloud,
// which logins the player's client can do and what the client sends; it keeps the events the game
// sends. Outside the cloud it refuses to start, as a host SDK without its host would.
package com.tencent.gamematrixsdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CgSdk {
    private static final CgSdk INSTANCE = new CgSdk();
    private volatile boolean cloudGameEnv;
    private final Set<String> clientLogins = new HashSet<>();
    private final List<String> sentEvents = new ArrayList<>();
    private CgSdkEvent listener;
    private boolean inited;

    public static CgSdk getInstance() {
        return INSTANCE;
    }

    public void register(CgSdkEvent event) {
        listener = event;
    }

    public void init() {
        if (!cloudGameEnv) {
            throw new IllegalStateException("no cloud-game host");
        }
        inited = true;
    }

    public boolean isCloudGameEnv() {
        return cloudGameEnv;
    }

    public boolean isSupportLogin(String loginMode) {
        return inited && clientLogins.contains(loginMode);
    }

    public synchronized void sendGameEvent(String event) {
        if (!inited) {
            throw new IllegalStateException("CgSdk not inited");
        }
        sentEvents.add(event);
    }

    // The run's side: the host and the player's client.

    public void setCloudGameEnv(boolean cloud, String... clientLoginModes) {
        cloudGameEnv = cloud;
        clientLogins.clear();
        clientLogins.addAll(Arrays.asList(clientLoginModes));
    }

    public void sendClientEvent(String eventJson) {
        listener.onClientEvent(eventJson);
    }

    public synchronized List<String> getSentEvents() {
        return new ArrayList<>(sentEvents);
    }
}
