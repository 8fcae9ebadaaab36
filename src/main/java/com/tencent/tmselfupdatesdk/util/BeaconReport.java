package com.tencent.tmselfupdatesdk.util;

import com.tencent.tmassistantbase.st.beacon.BeaconReportManager;

/**
 * The update SDK's named analytics events.
 */
public class BeaconReport {

    public static void report(String eventName, boolean success, String[] params) {
        BeaconReportManager.getInstance().report(eventName, success, params);
    }

    /** Callers pass the elapsed time in params as well. */
    public static void report(String eventName, boolean success, long elapsed, String[] params) {
        // elapsed is dropped; only params reach the report.
        report(eventName, success, params);
    }
}
