/*
 * Turns a step number and string values into an analytics event whose name ends in the step. For
 * example, step 3 gives b_self_update_sdk_step_3. The helpers only fix which values go with the
 * step.
 */
package com.tencent.tmselfupdatesdk;

import com.tencent.tmassistantbase.st.beacon.BeaconReportManager;

/**
 * The update SDK's numbered steps (check, download, install) as analytics events.
 */
public class SelfUpdateReportUtil {

    public static void report(int step, String... values) {
        BeaconReportManager.getInstance().report("b_self_update_sdk_step_" + step, true, values);
    }

    public static void updateReport(int step, int code, int errorCode) {
        // Both numbers go as decimal strings, e.g. code 0 and errorCode -1 become "0" and "-1".
        report(step, String.valueOf(code), String.valueOf(errorCode));
    }

    public static void yybDownloadReport(int step, int code, String packageName) {
        report(step, String.valueOf(code), packageName);
    }

    public static void yybInstallReport(int step) {
        report(step);
    }
}
