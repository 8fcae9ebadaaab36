/*
 * Sets out what each platform's login module must provide to the user module. The login variants
 * return nothing: their outcomes go to the UserListener given through setUserListener, so results
 * arrive as listener calls rather than return values.
 */
package com.tencent.ysdk.shell;

import android.content.Intent;

import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.WakeupRet;

/**
 * A platform's login module. Results go to the UserListener that the user module sets.
 */
public interface LoginModule {
    WakeupRet handleIntent(Intent intent);

    Object getPlatformObject();

    UserLoginRet getLaunchRecord();

    void setUserListener(UserListener listener);

    void queryUserInfo(UserRelationListener listener);

    void login();

    void loginWithMemory();

    void loginWithLocalRecord(boolean isUserAction);

    void loginWithLaunchRecord();

    UserLoginRet getLoginRecord();

    void loginWithCloudRecord(UserLoginRet record);

    void logout();

    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
