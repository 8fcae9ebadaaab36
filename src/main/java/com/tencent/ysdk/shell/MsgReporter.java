/*
 * Builds the message-box bubble reports and sends them through ReportManager under "msgbox". Every
 * report carries the message, business and scene ids as pushId, businessId and sceneId. Close
 * reports add close_type and stay reports add stay_time.
 */
package com.tencent.ysdk.shell;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports of the message-box bubbles.
 */
public class MsgReporter {
    /**
     * Builds a fresh map on each call, so the extra keys that reportClose and reportStayTime add
     * never reach other reports.
     */
    private static Map<String, String> params(String messageId, String businessId, String sceneId) {
        Map<String, String> params = new HashMap<>();
        params.put("pushId", messageId);
        params.put("businessId", businessId);
        params.put("sceneId", sceneId);
        return params;
    }

    public static void reportShow(String messageId, String businessId, String sceneId) {
        ReportManager.report("YSDK_MsgBox_TIP_SHOW", 0, "tips show", params(messageId, businessId, sceneId),
                ActionType.Show, "msgbox");
    }

    /**
     * closeType 1 is the close button, 2 the timeout.
     */
    public static void reportClose(String messageId, String businessId, int closeType, String sceneId) {
        Map<String, String> params = params(messageId, businessId, sceneId);
        params.put("close_type", String.valueOf(closeType));
        ReportManager.report("YSDK_MsgBox_TIP_CLOSE", 0, "tips close", params, ActionType.Click, "msgbox");
    }

    public static void reportJump(String messageId, String businessId, String sceneId) {
        ReportManager.report("YSDK_MsgBox_TIP_JUMP", 0, "tips jump", params(messageId, businessId, sceneId),
                ActionType.Click, "msgbox");
    }

    /**
     * stayMillis is sent as its decimal string, so 3500 becomes "3500". The action type is Default
     * rather than Click.
     */
    public static void reportStayTime(String messageId, String businessId, int stayMillis, String sceneId) {
        Map<String, String> params = params(messageId, businessId, sceneId);
        params.put("stay_time", String.valueOf(stayMillis));
        ReportManager.report("YSDK_MsgBox_TIP_STAY", 0, "tips stay", params, ActionType.Default, "msgbox");
    }

    /**
     * Reports any other message-box event as a click, passing the caller's map as it is.
     */
    public static void reportEvent(String event, int code, String methodName, Map<String, String> params) {
        ReportManager.report(event, code, methodName, params, ActionType.Click, "msgbox");
    }
}
