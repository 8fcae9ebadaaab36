/*
 * Singleton that forwards the game's crash listener to the module registered as "bugly". When that
 * module is absent or isn't a BuglyController, it logs an error instead.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.bugly.BuglyListener;

/**
 * Hands the game's crash listener to the `bugly` module.
 */
public class BuglyManager {
    private static final BuglyManager INSTANCE = new BuglyManager();

    public static BuglyManager getInstance() {
        return INSTANCE;
    }

    public void setBuglyListener(BuglyListener listener) {
        BaseModule module = ModuleManager.getInstance().getModule("bugly");
        // instanceof is false for null, so a missing module also takes the error branch.
        if (module instanceof BuglyController) {
            ((BuglyController) module).setBuglyListener(listener);
        } else {
            YsdkLogger.error("YSDK_BUGLY", ErrorMsgUtil.buildErrorMsg("setBuglyListener"));
        }
    }
}
