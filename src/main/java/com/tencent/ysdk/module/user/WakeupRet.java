package com.tencent.ysdk.module.user;

/**
 * What a platform app handed over when it started the game: its platform and user.
 */
public class WakeupRet {
    public int ret = 1;
    public int flag = -1;
    public String msg = "";
    public int platform;
    /**
     * Starts empty rather than null until the waking app's user is filled in.
     */
    public String open_id = "";
}
