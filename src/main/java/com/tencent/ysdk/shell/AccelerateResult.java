package com.tencent.ysdk.shell;

import java.util.Map;

/**
 * Outcome of asking for game acceleration.
 */
public enum AccelerateResult {
    STARTED, NOT_INSTALLED, NO_LISTENER;

    public static void fillReportParams(Map<String, String> params, AccelerateResult result) {
        // Sends the constant's name, for example "NOT_INSTALLED", so renaming a constant changes
        // what is reported.
        params.put("acc_result", result.name());
    }
}
