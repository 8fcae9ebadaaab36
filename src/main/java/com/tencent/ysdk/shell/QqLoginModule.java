/*
 * Logs a QQ user in three ways: a fresh login asks the QQ app for a code and has
 * PlatformLoginRequest trade it with the backend for tokens, while memory and local logins reuse a
 * QqLoginRecord. Every successful path ends in loginWith, which fills the record's result fields
 * and tokens, keeps it in memory, tells SessionManager and notifies the listener. Every result
 * goes to the listener set through setUserListener, so it has to be set before any login. logout
 * clears both the stored and the in-memory record.
 */
package com.tencent.ysdk.shell;

import android.content.Intent;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.shell.framework.SdkContext;
import com.tencent.ysdk.shell.framework.SessionManager;
import com.tencent.ysdk.stub.client.PlatformApp;

import org.json.JSONObject;

/**
 * The "user_qq" module: login through the QQ app and the backend; the record is kept in
 * ObjectStorage for local login.
 */
public class QqLoginModule extends BaseModule implements LoginModule {
    /**
     * Key under which the last issued record is saved in ObjectStorage; logout overwrites it with
     * null.
     */
    private static final String RECORD_KEY = "YSDK_QQ_LOGIN_RECORD";

    private PlatformApp qqApp;
    private UserListener listener;
    private QqLoginRecord record;

    public QqLoginModule() {
        moduleName = "user_qq";
    }

    @Override
    public void onInit() {
        // The app handle is built with the QQ app id from config; login calls authorize on it, so
        // onInit must have run before any login.
        qqApp = new PlatformApp(SdkContext.getInstance().getApplicationContext(), "qq", PlatformLoginRequest.appId(ePlatform.QQ));
    }

    /**
     * Wake-ups come from the WX app only.
     */
    @Override
    public WakeupRet handleIntent(Intent intent) {
        return null;
    }

    @Override
    public Object getPlatformObject() {
        return qqApp;
    }

    @Override
    public UserLoginRet getLaunchRecord() {
        return null;
    }

    @Override
    public void setUserListener(UserListener listener) {
        this.listener = listener;
    }

    /**
     * QQ keeps no profile here: the answer is the logged-in user's open id and nickname.
     */
    @Override
    public void queryUserInfo(UserRelationListener listener) {
        UserRelationRet ret = new UserRelationRet();
        ret.platform = ePlatform.QQ.val();
        // Without an in-memory record, before login or after logout, the answer carries
        // FLAG_NO_RECORD instead of a person.
        if (record == null) {
            ret.flag = PlatformLoginRequest.FLAG_NO_RECORD;
            ret.msg = "not logged in";
        } else {
            UserRelationRet.PersonInfo person = new UserRelationRet.PersonInfo();
            person.openId = record.open_id;
            person.nickName = record.nick_name;
            ret.persons.add(person);
            ret.ret = 0;
            ret.flag = 0;
        }
        listener.OnRelationNotify(ret);
    }

    @Override
    public void login() {
        // The authorize code is fetched on the calling thread before the request is queued, and
        // the listener is captured now, so a listener set later does not get this request's
        // failure.
        RequestDispatcher.getInstance().send(new PlatformLoginRequest(ePlatform.QQ, qqApp.authorize(), listener) {
            @Override
            void onIssued(JSONObject data) {
                QqLoginRecord issued = new QqLoginRecord();
                issued.open_id = data.optString("open_id");
                issued.accessToken = data.optString("access_token");
                // Expirations are stored as sent; loginWithRecord compares accessTokenExpire
                // against the clock in epoch seconds.
                issued.accessTokenExpire = data.optLong("access_token_expire");
                issued.payToken = data.optString("pay_token");
                issued.payTokenExpire = data.optLong("pay_token_expire");
                issued.pf = data.optString("pf");
                issued.pf_key = data.optString("pf_key");
                issued.setRegChannel(data.optString("regc"));
                issued.nick_name = data.optString("nickname");
                // create_timestamp is in milliseconds, unlike the expirations.
                issued.create_timestamp = System.currentTimeMillis();
                loginWithCloudRecord(issued);
            }
        });
    }

    private void loginWith(QqLoginRecord info) {
        info.ret = 0;
        info.flag = 0;
        info.platform = ePlatform.QQ.val();
        // Copies both tokens with their expirations into the UserLoginRet base, so callers of
        // getLoginRecord see them.
        info.setToken(UserLoginRet.TOKEN_ACCESS, info.accessToken, info.accessTokenExpire);
        info.setToken(UserLoginRet.TOKEN_PAY, info.payToken, info.payTokenExpire);
        // The record becomes current before the session and listener are told, so getLoginRecord
        // and queryUserInfo already see it inside the callback.
        record = info;
        SessionManager.getInstance().onLogin(info.open_id);
        listener.OnLoginNotify(info);
    }

    /**
     * A missing record, or one whose access token has expired, gives a failure.
     */
    private void loginWithRecord(QqLoginRecord info) {
        if (info == null) {
            listener.OnLoginNotify(PlatformLoginRequest.failure(ePlatform.QQ, PlatformLoginRequest.FLAG_NO_RECORD, "no qq login record"));
        } else if (info.accessTokenExpire <= System.currentTimeMillis() / 1000) {
            listener.OnLoginNotify(PlatformLoginRequest.failure(ePlatform.QQ, PlatformLoginRequest.FLAG_EXPIRED, "qq login record expired"));
        } else {
            loginWith(info);
        }
    }

    @Override
    public void loginWithMemory() {
        loginWithRecord(record);
    }

    @Override
    public void loginWithLocalRecord(boolean isUserAction) {
        // The stored object is cast to QqLoginRecord; a null from storage falls into the no-record
        // branch.
        loginWithRecord((QqLoginRecord) ObjectStorage.getObject(RECORD_KEY));
    }

    /**
     * Wake-ups with a user come from the WX app only.
     */
    @Override
    public void loginWithLaunchRecord() {
    }

    @Override
    public UserLoginRet getLoginRecord() {
        // Never returns null: an empty UserLoginRet is returned when nobody is logged in.
        return record == null ? new UserLoginRet() : record;
    }

    /**
     * Saves the record for local login and logs its user in.
     */
    @Override
    public void loginWithCloudRecord(UserLoginRet cloudRecord) {
        // Saving first lets a later loginWithLocalRecord find this record; loginWith's cast
        // requires the argument to be a QqLoginRecord.
        ObjectStorage.putObject(RECORD_KEY, cloudRecord);
        loginWith((QqLoginRecord) cloudRecord);
    }

    @Override
    public void logout() {
        // Clears the saved and the in-memory record, so memory login and queryUserInfo then fail
        // with FLAG_NO_RECORD.
        ObjectStorage.putObject(RECORD_KEY, null);
        record = null;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
