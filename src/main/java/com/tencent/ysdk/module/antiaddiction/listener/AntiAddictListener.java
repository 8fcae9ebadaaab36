package com.tencent.ysdk.module.antiaddiction.listener;

import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;

/**
 * Hears the backend's anti-addiction instructions, such as the end of the allowed play time.
 */
public interface AntiAddictListener {
    /**
     * Called once per instruction.
     */
    void onTimeLimitNotify(AntiAddictRet ret);
}
