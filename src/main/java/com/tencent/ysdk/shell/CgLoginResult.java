package com.tencent.ysdk.shell;

/**
 * A handler's successful login: the info it used and when it logged in (seconds).
 */
public class CgLoginResult {
    private final CgInfo cgInfo;
    /**
     * Epoch seconds at creation; for example, 1700000000123 ms gives 1700000000.
     */
    private final long timestamp = System.currentTimeMillis() / 1000;

    public CgLoginResult(CgInfo cgInfo) {
        this.cgInfo = cgInfo;
    }

    public CgInfo getCgInfo() {
        return cgInfo;
    }

    public int getLoginMode() {
        // Throws NullPointerException when the result was built with a null CgInfo.
        return cgInfo.getLoginMode();
    }

    public long getTimestamp() {
        return timestamp;
    }
}
