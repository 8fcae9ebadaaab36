package com.tencent.ysdk.shell;

/**
 * Whether the H5 mini-game feature is on (set by H5GameModule from YSDK_H5GAME_SWITCH).
 */
public class H5GameManager {
    private static final H5GameManager INSTANCE = new H5GameManager();
    /**
     * False until something sets it; callers read and write it directly.
     */
    public boolean enabled;

    public static H5GameManager getInstance() {
        return INSTANCE;
    }
}
