/*
 * Runs phone-number login. login opens a dialog where the user requests an SMS code (cmd=send) and
 * submits it (cmd=check). A passed check's open id then goes into a PhoneVerifyLoginRequest that
 * returns tokens. loginWithLocalRecord reuses the tokens saved under RECORD_KEY, either checking a
 * live access token or refreshing it. Failures and verify results reach the UserListener through
 * notifyLogin. The dialog, messageId and smsSeq are shared state between the dialog's steps.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.shell.framework.SdkContext;
import com.tencent.ysdk.shell.libware.ui.view.CountdownButton;
import com.tencent.ysdk.shell.libware.ui.view.LinkSpan;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "user_phone" module: login by SMS code in its own dialog, local login by refreshing the
 * saved tokens (types 3 and 4 of PhoneVerifyLoginRequest). Results go to the UserListener.
 */
public class PhoneLoginModule extends BaseModule implements LoginModule, ResponseRegistry.ResultCallback {

    private static final String TAG = "YSDK.Phone";

    private static final String RECORD_KEY = "YSDK_PHONE_LOGIN_RECORD";

    /**
     * onResult reads the result type: a failed SMS login keeps the dialog open with a tip, while a
     * failed local login (RESULT_LOCAL_LOGIN) logs out.
     */
    private static final int RESULT_SMS_LOGIN = 0;

    private static final int RESULT_LOCAL_LOGIN = 1;

    /**
     * Flags for failures: empty input, a failed SMS-code verify, a local login that needs a fresh
     * login, and the user cancelling the dialog.
     */
    static final int FLAG_INPUT_EMPTY = 3001;

    static final int FLAG_SMS_LOGIN_FAIL = 3002;

    static final int FLAG_NEED_LOGIN = 3100;

    static final int FLAG_USER_CANCEL = 1001;

    /**
     * Set by the user module; while it is null, results are only logged.
     */
    private UserListener userListener;

    /**
     * Holds the last successful login; it is null before one succeeds and again after logout.
     */
    private PhoneUserLoginRet loginRecord;

    /**
     * The open dialog, or null once it is cancelled or closed after success. showTip writes only
     * while this is set.
     */
    private Dialog dialog;

    /**
     * The message id from the last successful send. Each new dialog resets it, and checkCode
     * refuses to go on without it.
     */
    private String messageId;

    private String smsSeq;

    public PhoneLoginModule() {
        moduleName = "user_phone";
    }

    /**
     * The dialog has to be built on the UI thread, so showDialog is posted there. The result
     * arrives later through notifyLogin.
     */
    @Override
    public void login() {
        final Activity activity = SdkContext.getInstance().getCurrentActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDialog(activity);
            }
        });
    }

    private void showDialog(Activity activity) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(ResUtil.getLayoutId("com_tencent_ysdk_phone_login"));
        // Clearing this means a code sent from an earlier dialog cannot be checked in this one.
        messageId = null;
        final TextView number = view("com_tencent_ysdk_phone_number");
        final TextView code = view("com_tencent_ysdk_phone_code");
        CountdownButton send = view("com_tencent_ysdk_phone_send");
        // onClick sends a code for the typed number; onClickWhileCounting only shows a tip and
        // sends nothing.
        send.setCountdownListener(new CountdownButton.CountdownListener() {
            @Override
            public void onClick(View v) {
                sendSms(number.getText().toString(), send);
            }

            @Override
            public void onClickWhileCounting(View v) {
                showTip("请稍后再获取验证码");
            }
        });
        view("com_tencent_ysdk_phone_login_button").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCode(number.getText().toString(), code.getText().toString());
            }
        });
        // dialog is cleared before fail runs, so showTip skips the closed dialog and the listener
        // gets FLAG_USER_CANCEL.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                dialog = null;
                fail(FLAG_USER_CANCEL, "用户取消登录");
            }
        });
        dialog.show();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(String name) {
        // The cast is unchecked, so a view of the wrong type fails with ClassCastException at the
        // caller's assignment.
        return (T) dialog.findViewById(ResUtil.getId(name));
    }

    private void showTip(String tip) {
        if (dialog != null) {
            ((TextView) view("com_tencent_ysdk_phone_tip")).setText(tip);
        }
    }

    private void sendSms(String phone, final CountdownButton send) {
        new SmsRequest("cmd=send&phone=" + UrlEncoder.encode(phone)) {
            @Override
            protected void onResponseData(int retCode, JSONObject response) {
                GetMaskPhoneResponse mask = new GetMaskPhoneResponse();
                mask.parse(response);
                YsdkLogger.debug(TAG, mask);
                // A nonzero code stops the countdown and shows the server's message. On success,
                // the message id and sms_seq are kept for checkCode, and the masked number,
                // carrier and agreement are shown.
                if (mask.code != 0) {
                    send.stop();
                    showTip(mask.message);
                    return;
                }
                messageId = mask.msgId;
                smsSeq = response.optString("sms_seq");
                showTip("验证码已发送至" + mask.getMaskMobile() + "（" + mask.getCarrierName() + "）");
                showAgreement(ProtocolType.fromCarrierId(mask.getCarrierType()));
            }
        }.send();
    }

    private void showAgreement(ProtocolType protocol) {
        // DEFAULT_TYPE shows nothing. Otherwise the agreement name after the prefix becomes a
        // link, spanning from the prefix's length to the end of the text, and LinkMovementMethod
        // makes it clickable.
        if (protocol == ProtocolType.DEFAULT_TYPE) {
            return;
        }
        String prefix = "登录即同意";
        SpannableString text = new SpannableString(prefix + protocol.getAgreementName());
        text.setSpan(new LinkSpan(protocol.getAgreementUrl()), prefix.length(), text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView agreement = view("com_tencent_ysdk_phone_agreement");
        agreement.setText(text);
        agreement.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void checkCode(String phone, final String code) {
        // An empty number or code, or no code sent in this dialog, fails at once with
        // FLAG_INPUT_EMPTY and no request; the dialog stays open.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code) || messageId == null) {
            fail(FLAG_INPUT_EMPTY, "请输入手机号并获取验证码");
            return;
        }
        new SmsRequest("cmd=check&message_id=" + UrlEncoder.encode(messageId) + "&sms_code=" + UrlEncoder.encode(code)) {
            @Override
            protected void onResponseData(int retCode, JSONObject response) {
                CheckSmsCodeResponse check = new CheckSmsCodeResponse();
                check.onResponseData(retCode, response);
                // A failed check reaches the listener with the check's own flag and message.
                if (check.ret != 0) {
                    fail(check.flag, check.msg);
                    return;
                }
                // A passed check supplies the open id. The SMS-code login then sends smsSeq,
                // messageId and the code, and this module receives the outcome in onResult.
                newBuilder(RESULT_SMS_LOGIN, check.getOpenId(), FLAG_SMS_LOGIN_FAIL)
                        .setSmsSeq(smsSeq).setMessageId(messageId).setSmsCode(code)
                        .buildSmsCodeLogin().registerCallback(PhoneLoginModule.this);
            }
        }.send();
    }

    private PhoneVerifyLoginRequest.PhoneVerifyLoginRequestBuilder newBuilder(int resultType, String openId, int flag) {
        // Sets what every verify request shares: the result type, open id, failure flag and
        // message, and the device's ANDROID_ID.
        return new PhoneVerifyLoginRequest.PhoneVerifyLoginRequestBuilder().setResultType(resultType)
                .setOpenId(openId).setFlag(flag).setMsg("手机号登录失败，请重新登录")
                .setDeviceId(Settings.Secure.getString(SdkContext.getInstance().getContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID));
    }

    /**
     * Shows the message if the dialog is open, then reports a PhoneUserLoginRet that has the given
     * flag and keeps ret at its default.
     */
    private void fail(int flag, String msg) {
        showTip(msg);
        PhoneUserLoginRet ret = new PhoneUserLoginRet();
        ret.flag = flag;
        ret.msg = msg;
        notifyLogin(ret);
    }

    @Override
    public void onResult(PhoneVerifyLoginRequest.RequestState requestState, Object result) {
        PhoneLoginResponse response = (PhoneLoginResponse) result;
        PhoneUserLoginRet ret = response.toLoginRet();
        // On success the record goes into memory and ObjectStorage and the dialog closes. A failed
        // SMS login only shows the tip, leaving the dialog for a retry. A failed token login logs
        // out. Every case then notifies the listener.
        if (ret.ret == 0) {
            loginRecord = ret;
            saveRecord(ret);
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        } else if (response.resultType == RESULT_SMS_LOGIN) {
            showTip(ret.msg);
        } else {
            logout();
        }
        notifyLogin(ret);
    }

    private void notifyLogin(UserLoginRet ret) {
        YsdkLogger.info(TAG, ret);
        if (userListener != null) {
            userListener.OnLoginNotify(ret);
        }
    }

    private void saveRecord(PhoneUserLoginRet ret) {
        try {
            // Stores the openid, the type 7 and 8 tokens, their expiries and the channel under the
            // keys that parseBody reads, so that loadRecord can rebuild the record. On a JSON
            // error the problem is logged and nothing is saved.
            ObjectStorage.putObject(RECORD_KEY, new JSONObject().put("ret", 0).put("openid", ret.open_id)
                    .put("atk", ret.getTokenByType(7).value).put("atk_expire", ret.getAccessTokenExpire())
                    .put("rtk", ret.getTokenByType(8).value).put("rtk_expire", ret.getRefreshTokenExpire())
                    .put("reg_channel", ret.getRegChannel()).toString());
        } catch (JSONException e) {
            YsdkLogger.error(TAG, e);
        }
    }

    private PhoneUserLoginRet loadRecord() {
        Object saved = ObjectStorage.getObject(RECORD_KEY);
        // Returns null when nothing is saved or the saved string is not valid JSON. Parsing goes
        // through PhoneLoginResponse, so saved and server answers share one format.
        if (saved == null) {
            return null;
        }
        try {
            PhoneLoginResponse response = new PhoneLoginResponse(RESULT_LOCAL_LOGIN);
            response.onResponseData(0, new JSONObject((String) saved));
            return response.toLoginRet();
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public void loginWithLocalRecord(boolean isUserAction) {
        PhoneUserLoginRet saved = loadRecord();
        // A missing or expired record makes no request and answers FLAG_NEED_LOGIN at once.
        if (saved == null || saved.isLoginCertificateExpired()) {
            PhoneUserLoginRet ret = new PhoneUserLoginRet();
            ret.flag = FLAG_NEED_LOGIN;
            ret.msg = "phone login record expired, login again";
            notifyLogin(ret);
            return;
        }
        PhoneVerifyLoginRequest.PhoneVerifyLoginRequestBuilder builder =
                newBuilder(RESULT_LOCAL_LOGIN, saved.open_id, FLAG_NEED_LOGIN)
                        .setAtk(saved.getTokenByType(7).value).setRtk(saved.getTokenByType(8).value);
        // A live access token is checked as it is (3); otherwise the refresh token gets a new one (4).
        boolean atkLive = System.currentTimeMillis() / 1000L < saved.getAccessTokenExpire();
        (atkLive ? builder.buildAccessTokenLogin() : builder.buildRefreshTokenLogin()).registerCallback(this);
    }

    @Override
    public void loginWithMemory() {
        if (loginRecord != null) {
            notifyLogin(loginRecord);
        } else {
            loginWithLocalRecord(false);
        }
    }

    @Override
    public UserLoginRet getLoginRecord() {
        // Never returns null; without a login it returns a blank PhoneUserLoginRet.
        return loginRecord != null ? loginRecord : new PhoneUserLoginRet();
    }

    @Override
    public void logout() {
        // Drops the in-memory record and stores null under RECORD_KEY in place of the saved
        // tokens.
        loginRecord = null;
        ObjectStorage.putObject(RECORD_KEY, null);
    }

    @Override
    public void setUserListener(UserListener listener) {
        userListener = listener;
    }

    /**
     * Phone login has no intents, platform object, launch, relation or cloud records, or activity
     * results, so these calls return null or false or only log a warning.
     */
    @Override
    public WakeupRet handleIntent(Intent intent) {
        return null;
    }

    @Override
    public Object getPlatformObject() {
        return null;
    }

    @Override
    public UserLoginRet getLaunchRecord() {
        return null;
    }

    @Override
    public void queryUserInfo(UserRelationListener listener) {
        YsdkLogger.warn(TAG, "phone login has no relation info");
    }

    @Override
    public void loginWithLaunchRecord() {
        YsdkLogger.warn(TAG, "phone login has no launch record");
    }

    @Override
    public void loginWithCloudRecord(UserLoginRet record) {
        YsdkLogger.warn(TAG, "phone login has no cloud record");
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * A request to the SMS service of the server: cmd=send asks for a code, cmd=check checks one.
     */
    private abstract class SmsRequest extends BaseRequest {

        /**
         * The query part, built by the caller with its values already URL-encoded.
         */
        private final String params;

        SmsRequest(String params) {
            super("/auth/phone_sms");
            this.params = params;
        }

        void send() {
            RequestDispatcher.getInstance().send(this);
        }

        @Override
        protected String buildUrl() {
            // The common params use the Phone platform with an empty open id, since no one is
            // logged in yet.
            return getBaseUrl() + "?" + params + buildCommonParams(ePlatform.Phone, "");
        }

        @Override
        protected void onResponseString(int retCode, String response) {
            // An answer without data fails the login, using the request's retCode as flag and the
            // raw text as message.
            fail(retCode, response);
        }
    }
}
