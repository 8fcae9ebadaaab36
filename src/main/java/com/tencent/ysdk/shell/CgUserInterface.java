/*
 * Declares what a Cg user module must offer: applying and filling CgInfo, inner login for a
 * platform, H5 pay support, client and cloud identifiers, supported login platforms, a
 * cloud-environment check and game-event forwarding.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;

public interface CgUserInterface {
    void setupLoginInfo(CgInfo cgInfo);

    void fillCgInfo(CgInfo cgInfo);

    boolean innerLogin(ePlatform ePlatform);

    boolean canUseH5Pay();

    String getClientOfferId();

    String getClientOpenId();

    String getCloudBizId();

    String getCloudChannelId();

    String getCloudPlatformId();

    String getLinkId();

    int getSupportLoginPlatforms();

    boolean isCloudEnv();

    void sendGameEvent(String event);
}
