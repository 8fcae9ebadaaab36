/*
 * Declares the calls the game makes for a cloud-game free login. These calls read and replace the
 * host's launch info and set up a login from it. They also report whether the game runs in the
 * cloud, check a login before it runs, send events to the host and return the cloud identifiers.
 */
package com.tencent.ysdk.module.user.impl.freelogin;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;

/**
 * The game's face of the cloud-game free login.
 */
public interface IFreeLoginUserApi {
    boolean canUseH5Pay();

    String getLoginInfo();

    ePlatform getLoginPlatformFormInfo();

    void setLoginInfo(String loginInfo);

    boolean userCloudLoginRecord();

    boolean isDebug();

    int loginBeforeCheck(ePlatform platform, UserLoginRet ret);

    boolean isCloudEnv();

    boolean isCloudLaunchInfoValid();

    void sendGameEvent(String event);

    void setupCGLoginInfo();

    String getClientOfferId();

    String getClientOpenId();

    String getCloudBizId();

    String getCloudChannelId();

    String getCloudPlatformId();

    String getLinkId();

    int getSupportLoginPlatforms();
}
