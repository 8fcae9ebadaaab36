package com.tencent.ysdk.module.user;

/**
 * The game's listener for login results, wake-ups from a platform app and relation queries.
 */
public interface UserListener {
    /**
     * ret.ret 0 is a successful login.
     */
    void OnLoginNotify(UserLoginRet ret);

    void OnWakeupNotify(WakeupRet ret);

    void OnRelationNotify(UserRelationRet ret);
}
