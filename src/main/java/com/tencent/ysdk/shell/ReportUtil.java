/*
 * Builds the message-box param map and sends it through ReportManager as a click behaviour or a
 * load time, both with code 0 and module msgbox.
 */
package com.tencent.ysdk.shell;

import java.util.HashMap;
import java.util.Map;

/**
 * Behaviour and load-time reports of a message's content; source names the place it showed in.
 */
public class ReportUtil {
    public static Map<String, String> buildParams(String url, String messageId, String businessId) {
        Map<String, String> params = new HashMap<>();
        params.put("url", url);
        params.put("pushId", messageId);
        params.put("businessId", businessId);
        return params;
    }

    /**
     * The caller's map is changed in place: behavior and source are written into it, so a map that
     * is reused carries the last values.
     */
    public static void reportBehavior(Map<String, String> params, int action, String source) {
        params.put("behavior", String.valueOf(action));
        params.put("source", source);
        ReportManager.report("YSDK_MsgBox_Behavior", 0, "reportBehavior", params, ActionType.Click, "msgbox");
    }

    public static void reportLoadTime(long millis, Map<String, String> params, String source) {
        params.put("load_time", String.valueOf(millis));
        params.put("source", source);
        ReportManager.report("YSDK_MsgBox_LoadTime", 0, "reportLoadTime", params, ActionType.Default, "msgbox");
    }
}
