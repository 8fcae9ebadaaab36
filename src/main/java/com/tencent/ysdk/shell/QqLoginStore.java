/*
 * Forwards each call to the module ModuleManager holds under "user_qq". Only loginWithCloudRecord
 * checks that the module exists and logs an error when it is missing; the other methods assume it
 * is registered.
 */
package com.tencent.ysdk.shell;

import android.content.Intent;

import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserRelationListener;

/**
 * Access point for the "user_qq" login module, as WxLoginProxy is for WX.
 */
public class QqLoginStore {
    private static final QqLoginStore INSTANCE = new QqLoginStore();

    public static QqLoginStore getInstance() {
        return INSTANCE;
    }

    /**
     * Looked up on every call, so a module registered after this singleton was created is still
     * found; the cast requires the module to implement LoginModule.
     */
    private LoginModule module() {
        return (LoginModule) ModuleManager.getInstance().getModule("user_qq");
    }

    public void setUserListener(UserListener listener) {
        module().setUserListener(listener);
    }

    public void login() {
        module().login();
    }

    public void loginWithLocalRecord(boolean isUserAction) {
        module().loginWithLocalRecord(isUserAction);
    }

    public void loginWithCloudRecord(QqLoginRecord record) {
        LoginModule module = module();
        if (module != null) {
            module.loginWithCloudRecord(record);
        } else {
            Logger.e("YSDK_LOGIN_QQ", ErrorMsgUtil.buildErrorMsg("loginWithCloudRecord"));
        }
    }

    public void queryUserInfo(UserRelationListener listener) {
        module().queryUserInfo(listener);
    }

    public void logout() {
        module().logout();
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return module().onActivityResult(requestCode, resultCode, data);
    }
}
