/*
 * Turns a validated cloud-login info object into a stored login record for WX or QQ. login checks
 * validity first and reports 103104 when the check fails. dispatchLogin then picks the saver by
 * platform. Each saver fills a fresh record with ret and flag 0, empty pf and pf_key, and the
 * current time in milliseconds, then hands it to its platform's store or proxy through
 * loginWithCloudRecord.
 */
package com.tencent.ysdk.shell;

public class FreeLoginHandler implements LoginHandler {

    private void saveQqLogin(CgInfo info) {
        QqLoginRecord qqLoginRecord = new QqLoginRecord();
        qqLoginRecord.ret = 0;
        qqLoginRecord.flag = 0;
        qqLoginRecord.open_id = info.getOpenId();
        qqLoginRecord.payToken = info.getPayToken();
        qqLoginRecord.accessToken = info.getAccessToken();
        qqLoginRecord.create_timestamp = System.currentTimeMillis();
        // Expiry is an absolute time in seconds: the creation milliseconds divided by 1000, plus
        // six days of 86400 seconds. A creation time of 1,000,000,000 ms gives 1,000,000 + 518,400
        // = 1,518,400.
        qqLoginRecord.accessTokenExpire = (qqLoginRecord.create_timestamp / 1000L + 86400L * 6);
        qqLoginRecord.payTokenExpire = qqLoginRecord.accessTokenExpire;
        qqLoginRecord.pf = "";
        qqLoginRecord.pf_key = "";
        QqLoginStore.getInstance().loginWithCloudRecord(qqLoginRecord);
    }

    private void saveWxLogin(CgInfo info) {
        AccessTokenInfo wxLoginRecord = new AccessTokenInfo();
        wxLoginRecord.ret = 0;
        wxLoginRecord.flag = 0;
        wxLoginRecord.open_id = info.getOpenId();
        wxLoginRecord.accessToken = info.getAccessToken();
        wxLoginRecord.refreshToken = info.getRefreshToken();
        wxLoginRecord.create_timestamp = System.currentTimeMillis();
        // WX records get a fixed relative lifetime of 7200 instead of the absolute expiry that QQ
        // records get.
        wxLoginRecord.expiresIn = 7200L;
        wxLoginRecord.pf = "";
        wxLoginRecord.pf_key = "";
        WxLoginProxy.getInstance().loginWithCloudRecord(wxLoginRecord);
    }

    private void dispatchLogin(CgInfo cgInfo, LoginCallback loginCallback) {
        // Only WX and QQ are saved; any other platform is reported through onLoginFail with 8004.
        // The success paths call no callback here.
        switch (cgInfo.getPlatform()) {
            case WX:
                this.saveWxLogin(cgInfo);
                break;
            case QQ:
                this.saveQqLogin(cgInfo);
                break;
            default:
                loginCallback.onLoginFail(8004, "no support this platform:" + cgInfo.getPlatform().pfStr());
                break;
        }

    }

    @Override
    public void login(CgInfo cgInfo, LoginCallback loginCallback) {
        if (!CgInfo.isValid(cgInfo)) {
            loginCallback.onLoginFail(103104, "free login params invalid");
            return;
        }

        this.dispatchLogin(cgInfo, loginCallback);

    }
}
