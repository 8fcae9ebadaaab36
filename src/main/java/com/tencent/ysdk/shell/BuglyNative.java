package com.tencent.ysdk.shell;

/**
 * The crash extras of a game that answers from its native code; an UnsatisfiedLinkError when it
 * does not.
 */
public class BuglyNative {
    /**
     * Call these only when the game's native library is loaded; otherwise they throw
     * UnsatisfiedLinkError.
     */
    public static native byte[] getExtData();

    public static native String getExtMessage();
}
