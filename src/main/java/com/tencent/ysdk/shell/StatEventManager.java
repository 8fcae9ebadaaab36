/*
 * Reports a game event to the stat module with the current login's platform, open id and timestamp
 * attached. reportEvent returns false when that module is not available, and otherwise returns the
 * module's own answer.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.Map;

/**
 * The game's own events: tagged with the current login record and handed to the `stat` module.
 */
public class StatEventManager {
    private static final StatEventManager INSTANCE = new StatEventManager();

    public static StatEventManager getInstance() {
        return INSTANCE;
    }

    public boolean reportEvent(String eventKey, Map params, boolean isDirectlyUpload) {
        ErrorCategory stat = ErrorReporter.getStat();
        // With no stat module, nothing is sent.
        if (stat == null) {
            return false;
        }
        UserLoginRet record = UserApi.getInstance().getLoginRecord();
        return stat.reportEvent(eventKey, true, -1, -1,
                ErrorReporter.build(0, "", record.platform, record.open_id, params, System.currentTimeMillis()),
                null, isDirectlyUpload);
    }
}
