// Stand-in for the beacon analytics SDK: keeps its settings and the events it accepts once started;
// before start every report is refused.
package com.tencent.ydkbeacon.event.open;

import android.content.Context;

import com.tencent.ydkbeacon.event.UserAction;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BeaconReport {
    private static final BeaconReport INSTANCE = new BeaconReport();

    public final List<BeaconEvent> events = new CopyOnWriteArrayList<>();
    public String appKey;
    public String androidId;
    public String model;
    public String appVersion;
    public String channelId;
    private boolean logAble;
    public boolean collectProcessInfo = true;

    public static BeaconReport getInstance() {
        return INSTANCE;
    }

    public void setAndroidID(String androidId) {
        this.androidId = androidId;
    }

    public void setCollectProcessInfo(boolean collect) {
        this.collectProcessInfo = collect;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setLogAble(boolean logAble) {
        this.logAble = logAble;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setChannelID(String channelId) {
        this.channelId = channelId;
    }

    public synchronized void start(Context context, String appKey, BeaconConfig config) {
        this.appKey = appKey;
    }

    /**
     * Accepted only after start and with an event code; the event takes the started app key
     * unless it names its own, and the user id set at that moment.
     */
    public EventResult report(BeaconEvent event) {
        if (appKey == null || event == null || event.code == null || event.code.isEmpty()) {
            return new EventResult(false);
        }
        if (event.appKey == null) {
            event.appKey = appKey;
        }
        event.userId = UserAction.getUserID();
        if (logAble) {
            android.util.Log.d("beacon", event.appKey + " " + event.code + " " + event.params);
        }
        events.add(event);
        return new EventResult(true);
    }
}
