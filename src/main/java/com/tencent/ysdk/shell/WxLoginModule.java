/*
 * onInit builds the WX api. setUserListener must run before any login, since every outcome goes to
 * that listener without a null check. login and loginWithLaunchRecord both go through
 * requestTokens, which exchanges a code with the backend; when tokens are issued they are saved
 * and loginWith makes them the current login, starts the session and notifies the listener.
 * loginWithMemory and loginWithLocalRecord reuse a record only while its access token is
 * unexpired.
 */
package com.tencent.ysdk.shell;

import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.shell.framework.SdkContext;
import com.tencent.ysdk.shell.framework.SessionManager;

import org.json.JSONObject;

/**
 * The "user_wx" module: login through the WX app and the backend; the tokens are kept in the
 * wx_user_info table (WxUserTableModel) for local login. A wake-up from the WX app carries the
 * user's open id and a login code in the intent's extras.
 */
public class WxLoginModule extends BaseModule implements LoginModule {
    /**
     * A wake-up intent must carry the code. The open id may be missing, and then it is null.
     */
    static final String EXTRA_OPEN_ID = "wx_openid";
    static final String EXTRA_CODE = "wx_code";

    private IWXAPI api;
    private UserListener listener;
    /**
     * Token info of the current login; null before the first login and after logout.
     */
    private AccessTokenInfo record;
    /**
     * User handed over by the last wake-up, with only an open id; cleared once its code is used.
     */
    private UserLoginRet launchRecord;
    /**
     * Stays after the launch record is cleared, until the next wake-up replaces it.
     */
    private String launchCode;

    public WxLoginModule() {
        moduleName = "user_wx";
    }

    @Override
    public void onInit() {
        api = new IWXAPI(SdkContext.getInstance().getApplicationContext(), PlatformLoginRequest.appId(ePlatform.WX));
    }

    @Override
    public WakeupRet handleIntent(Intent intent) {
        // Returning null makes UserLoginImpl.handleIntent ignore the intent.
        if (intent == null || !intent.hasExtra(EXTRA_CODE)) {
            return null;
        }
        WakeupRet wakeupRet = new WakeupRet();
        wakeupRet.ret = 0;
        wakeupRet.flag = 0;
        wakeupRet.platform = ePlatform.WX.val();
        wakeupRet.open_id = intent.getStringExtra(EXTRA_OPEN_ID);
        launchRecord = new UserLoginRet();
        launchRecord.ret = 0;
        launchRecord.flag = 0;
        launchRecord.platform = wakeupRet.platform;
        launchRecord.open_id = wakeupRet.open_id;
        launchCode = intent.getStringExtra(EXTRA_CODE);
        return wakeupRet;
    }

    @Override
    public Object getPlatformObject() {
        return api;
    }

    @Override
    public UserLoginRet getLaunchRecord() {
        return launchRecord;
    }

    @Override
    public void setUserListener(UserListener listener) {
        this.listener = listener;
    }

    @Override
    public void queryUserInfo(UserRelationListener listener) {
        // Answered at once from the local table with no request; only the current user is ever
        // listed.
        UserRelationRet ret = new UserRelationRet();
        ret.platform = ePlatform.WX.val();
        if (record == null) {
            ret.flag = PlatformLoginRequest.FLAG_NO_RECORD;
            ret.msg = "not logged in";
        } else {
            WxUserInfo info = WxUserTableModel.getPersonInfo(record.open_id);
            UserRelationRet.PersonInfo person = new UserRelationRet.PersonInfo();
            person.openId = info.openId;
            person.nickName = info.nickName;
            // The saved picture URL fills only the small picture.
            person.pictureSmall = info.pictureUrl;
            person.gender = info.gender;
            person.country = info.country;
            person.province = info.province;
            person.city = info.city;
            ret.persons.add(person);
            ret.ret = 0;
            ret.flag = 0;
        }
        listener.OnRelationNotify(ret);
    }

    @Override
    public void login() {
        // The code from authorize goes straight into the token request.
        requestTokens(api.authorize());
    }

    private void requestTokens(String code) {
        RequestDispatcher.getInstance().send(new PlatformLoginRequest(ePlatform.WX, code, listener) {
            @Override
            void onIssued(JSONObject data) {
                AccessTokenInfo info = new AccessTokenInfo();
                // Missing fields become "" or 0. A response without access_token_expire therefore
                // gives a record that a later local login treats as expired.
                info.open_id = data.optString("open_id");
                info.accessToken = data.optString("access_token");
                info.accessTokenExpire = data.optLong("access_token_expire");
                info.refreshToken = data.optString("refresh_token");
                info.refreshTokenExpire = data.optLong("refresh_token_expire");
                info.pf = data.optString("pf");
                info.pf_key = data.optString("pf_key");
                info.setRegChannel(data.optString("regc"));
                info.nick_name = data.optString("nickname");
                WxUserTableModel.saveTokenInfo(info);
                WxUserInfo person = new WxUserInfo();
                person.openId = info.open_id;
                person.nickName = info.nick_name;
                // The profile saved here has only the open id and nickname; its other fields stay
                // "".
                WxUserTableModel.savePersonInfo(person);
                loginWith(info);
            }
        });
    }

    private void loginWith(AccessTokenInfo info) {
        info.ret = 0;
        info.flag = 0;
        info.platform = ePlatform.WX.val();
        info.setToken(UserLoginRet.TOKEN_ACCESS, info.accessToken, info.accessTokenExpire);
        info.setToken(UserLoginRet.TOKEN_REFRESH, info.refreshToken, info.refreshTokenExpire);
        // Recorded before the session and the listener, so both already see the new login.
        record = info;
        SessionManager.getInstance().onLogin(info.open_id);
        listener.OnLoginNotify(info);
    }

    /**
     * A record without an access token, or whose access token has expired, gives a failure.
     */
    private void loginWithRecord(AccessTokenInfo info) {
        // Only the access token is checked; the refresh token plays no part in this decision.
        if (info == null || StringUtil.isEmpty(info.accessToken)) {
            listener.OnLoginNotify(PlatformLoginRequest.failure(ePlatform.WX, PlatformLoginRequest.FLAG_NO_RECORD, "no wx login record"));
        } else if (info.accessTokenExpire <= System.currentTimeMillis() / 1000) {
            // Expiry is in seconds. With expiry 5000, a clock of 4999999 ms (4999 s) is still
            // valid, and 5000000 ms (5000 s) is expired.
            listener.OnLoginNotify(PlatformLoginRequest.failure(ePlatform.WX, PlatformLoginRequest.FLAG_EXPIRED, "wx login record expired"));
        } else {
            loginWith(info);
        }
    }

    @Override
    public void loginWithMemory() {
        // Re-checks the in-memory record, so a login that has expired since then fails.
        loginWithRecord(record);
    }

    @Override
    public void loginWithLocalRecord(boolean isUserAction) {
        // isUserAction is not used; the latest saved row decides.
        loginWithRecord(WxUserTableModel.getLatestTokenInfo());
    }

    @Override
    public void loginWithLaunchRecord() {
        // A launch code is good for one login.
        launchRecord = null;
        // This is the code that handleIntent saved; it is null if no wake-up was handled.
        requestTokens(launchCode);
    }

    @Override
    public UserLoginRet getLoginRecord() {
        // Returns the live record, not a copy, or an empty result when logged out.
        return record == null ? new UserLoginRet() : record;
    }

    /**
     * A cloud record brings expiresIn instead of an expiration; it is saved like a WX login.
     */
    @Override
    public void loginWithCloudRecord(UserLoginRet cloudRecord) {
        // The cast requires the cloud record to be an AccessTokenInfo.
        AccessTokenInfo info = (AccessTokenInfo) cloudRecord;
        // E.g. create_timestamp 2000000 ms and expiresIn 7200 give an expiry of 2000 + 7200 = 9200
        // s. A non-zero expiry is kept as it is.
        if (info.accessTokenExpire == 0) {
            info.accessTokenExpire = info.create_timestamp / 1000 + info.expiresIn;
        }
        WxUserTableModel.saveTokenInfo(info);
        loginWith(info);
    }

    @Override
    public void logout() {
        WxUserTableModel.clearUserLoginRet();
        // After this, loginWithMemory reports no record.
        record = null;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // No activity result is handled here.
        return false;
    }
}
