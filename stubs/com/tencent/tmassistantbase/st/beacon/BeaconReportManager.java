// Stand-in for the app store SDK's analytics reporter: hands each event to the Beacon analytics stub.
package com.tencent.tmassistantbase.st.beacon;

import com.tencent.ydkbeacon.event.open.BeaconEvent;
import com.tencent.ydkbeacon.event.open.BeaconReport;
import com.tencent.ydkbeacon.event.open.EventType;

import java.util.HashMap;
import java.util.Map;

public class BeaconReportManager {
    private static final BeaconReportManager instance = new BeaconReportManager();

    public static BeaconReportManager getInstance() {
        return instance;
    }

    public void report(String eventName) {
        report(eventName, true, new String[0]);
    }

    public void report(String eventName, boolean success, String[] params) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < params.length; i++) {
            map.put("B" + (i + 1), params[i]);
        }
        BeaconReport.getInstance().report(BeaconEvent.builder().withIsSucceed(success).withCode(eventName)
                .withType(EventType.REALTIME).withParams(map).build());
    }
}
