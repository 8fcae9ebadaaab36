package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.bugly.BuglyListener;

/**
 * What the `bugly` module offers: the game's crash listener.
 */
public interface BuglyController {
    /**
     * Implemented by the module registered as "bugly"; see BuglyManager.
     */
    void setBuglyListener(BuglyListener listener);
}
