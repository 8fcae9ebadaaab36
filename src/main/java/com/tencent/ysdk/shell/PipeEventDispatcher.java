package com.tencent.ysdk.shell;

import java.util.HashMap;
import java.util.Map;

/**
 * Events the game pipes into the SDK: each is reported as YSDK_Pipe_Event_<id> with its params; the
 * answer tells whether the event was taken.
 */
public class PipeEventDispatcher {

    public static Map dispatchEvent(int eventId, Map params) {
        boolean sent = StatEventManager.getInstance().reportEvent("YSDK_Pipe_Event_" + eventId, params, true);
        Map<String, String> result = new HashMap<>();
        result.put("eventId", String.valueOf(eventId));
        // ret is "0" when the report was sent and "-1" otherwise; eventId echoes the input as a
        // string.
        result.put("ret", sent ? "0" : "-1");
        return result;
    }
}
