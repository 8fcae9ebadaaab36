/*
 * Tests SMS phone login end to end against PhoneRoutes, which keeps the code sent to each number
 * in an inbox. Helpers open the phone dialog through login, type the number, request a code and
 * submit one, then take the next login notice that TestHost records. The tests cover the send
 * cooldown, the agreement link, success and local relogin, logout, bad input, a wrong code,
 * cancelling, token renewal from the stored record, and the parsing of two response types. The
 * saved login is a JSON string in ObjectStorage under RECORD_KEY, which some tests edit to force
 * expiry.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.text.TextPaint;
import android.widget.TextView;

import com.tencent.ysdk.TestHost;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKInnerApi;
import com.tencent.ysdk.shell.libware.ui.view.LinkSpan;
import com.tencent.ysdk.stub.backend.PhoneRoutes;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {
    /**
     * Its masked form, 138****5678, is what the sent tip must show.
     */
    private static final String PHONE = "13812345678";
    /**
     * ObjectStorage key of the saved phone login, which is read and edited as a JSON string.
     */
    private static final String RECORD_KEY = "YSDK_PHONE_LOGIN_RECORD";
    private final List<UserLoginRet> results = new ArrayList<>();
    private Activity activity;
    private Dialog dialog;

    @Before
    public void setUp() throws Exception {
        activity = TestHost.start();
        TestHost.recordLogins(results);
    }

    /**
     * Removes the notice it returns, so each call waits for a new one.
     */
    private UserLoginRet awaitResult() throws Exception {
        TestHost.await(() -> !results.isEmpty());
        return results.remove(0);
    }

    private TextView view(String name) {
        return dialog.findViewById(ResUtil.getId(name));
    }

    private String tip() {
        return view("com_tencent_ysdk_phone_tip").getText().toString();
    }

    /** Opens the dialog as the game does. */
    private void open() {
        // The dialog is showing as soon as login returns, so no looper idle is needed before it is
        // read.
        YSDKInnerApi.login(ePlatform.Phone);
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
    }

    /** Types the number and asks for a code. */
    private void sendCode() throws Exception {
        view("com_tencent_ysdk_phone_number").setText(PHONE);
        view("com_tencent_ysdk_phone_send").performClick();
        // The tip only changes once the send request has finished, so the test waits for the
        // masked number to appear.
        TestHost.await(() -> tip().startsWith("验证码已发送至138****5678"));
    }

    private UserLoginRet enterCode(String code) throws Exception {
        view("com_tencent_ysdk_phone_code").setText(code);
        view("com_tencent_ysdk_phone_login_button").performClick();
        return awaitResult();
    }

    /**
     * A full login using the code that PhoneRoutes delivered for PHONE.
     */
    private UserLoginRet smsLogin() throws Exception {
        open();
        sendCode();
        return enterCode(PhoneRoutes.inbox(PHONE));
    }

    @Test
    public void smsLoginSucceedsIsRefreshedLocallyAndLogoutForgetsIt() throws Exception {
        open();
        sendCode();
        TextView send = view("com_tencent_ysdk_phone_send");
        // After a send, the button shows a countdown in seconds; while it runs, a second click is
        // refused with a fixed tip.
        TestHost.await(() -> send.getText().toString().matches("获取验证码\\(\\d+s\\)"));
        send.performClick();
        assertEquals("请稍后再获取验证码", tip());

        TextView agreement = view("com_tencent_ysdk_phone_agreement");
        // The agreement text ends with the mobile agreement name and carries a LinkSpan, which
        // draws in the paint's link colour and opens the agreement URL in a new activity when
        // clicked.
        assertTrue(agreement.getText().toString().endsWith(ProtocolType.CN_MOBILE_TYPE.getAgreementName()));
        LinkSpan link = ((Spanned) agreement.getText()).getSpans(0, agreement.length(), LinkSpan.class)[0];
        TextPaint paint = new TextPaint();
        paint.linkColor = Color.BLUE;
        link.updateDrawState(paint);
        assertEquals(Color.BLUE, paint.getColor());
        link.onClick(agreement);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProtocolType.CN_MOBILE_TYPE.getAgreementUrl(), page.getDataString());

        UserLoginRet ret = enterCode(PhoneRoutes.inbox(PHONE));
        assertEquals(0, ret.ret);
        // A phone login comes back as platform 9; the type 7 token equals the access token and the
        // type 8 token is not empty.
        assertEquals(9, ret.platform);
        assertFalse(ret.open_id.isEmpty());
        assertEquals(ret.getAccessToken(), ret.getTokenByType(7).value);
        assertFalse(ret.getTokenByType(8).value.isEmpty());
        assertFalse(dialog.isShowing());
        assertEquals(ret.open_id, YSDKInnerApi.getLoginRecord().open_id);

        // autoLogin rebuilds the login from the stored record, giving the same user and the same
        // type 7 token.
        YSDKInnerApi.autoLogin();
        UserLoginRet local = awaitResult();
        assertEquals(0, local.ret);
        assertEquals(ret.open_id, local.open_id);
        assertEquals(ret.getTokenByType(7).value, local.getTokenByType(7).value);

        YSDKInnerApi.logout();
        // Logout deletes the stored record, so the next autoLogin fails with flag 3100.
        assertSame(null, ObjectStorage.getObject(RECORD_KEY));
        YSDKInnerApi.autoLogin();
        assertEquals(3100, awaitResult().flag);
    }

    @Test
    public void badInputFailsInTheDialogAndClosingItCancels() throws Exception {
        open();
        // Submitting with nothing typed fails with FLAG_INPUT_EMPTY, and the failure message is
        // also written into the tip.
        view("com_tencent_ysdk_phone_login_button").performClick();
        UserLoginRet empty = awaitResult();
        assertEquals(PhoneLoginModule.FLAG_INPUT_EMPTY, empty.flag);
        assertEquals(empty.msg, tip());

        TextView send = view("com_tencent_ysdk_phone_send");
        // A send click with an empty number field ends with the invalid-number tip and the button
        // back on its plain label, with no countdown left running.
        send.performClick();
        // The main thread is busy past the second tick, which is then queued after the refusal.
        Thread.sleep(1100);
        TestHost.await(() -> tip().equals("手机号无效"));
        assertEquals("获取验证码", send.getText().toString());
        sendCode();
        String code = PhoneRoutes.inbox(PHONE);
        // Any code but the delivered one: the failure keeps the dialog open and leaves a failed
        // login record.
        UserLoginRet wrong = enterCode(code.equals("000000") ? "000001" : "000000");
        assertNotEquals(0, wrong.ret);
        assertEquals(PhoneLoginModule.FLAG_SMS_LOGIN_FAIL, wrong.flag);
        assertEquals(wrong.msg, tip());
        assertTrue(dialog.isShowing());
        assertNotEquals(0, YSDKInnerApi.getLoginRecord().ret);

        // Closing the dialog is what produces the cancel notice, not the failures before it.
        dialog.cancel();
        assertEquals(PhoneLoginModule.FLAG_USER_CANCEL, awaitResult().flag);
    }

    @Test
    public void lapsedAccessTokenIsRenewedAndLapsedRecordAsksForLogin() throws Exception {
        UserLoginRet ret = smsLogin();
        // Setting atk_expire to 1 makes the stored access token count as lapsed, so autoLogin has
        // to renew it.
        JSONObject record = new JSONObject((String) ObjectStorage.getObject(RECORD_KEY));
        ObjectStorage.putObject(RECORD_KEY, record.put("atk_expire", 1).toString());
        YSDKInnerApi.autoLogin();
        UserLoginRet renewed = awaitResult();
        assertEquals(0, renewed.ret);
        assertEquals(ret.open_id, renewed.open_id);
        // Only the lapsed token is replaced; the type 8 token and the open id are carried over
        // unchanged.
        assertNotEquals(ret.getTokenByType(7).value, renewed.getTokenByType(7).value);
        assertEquals(ret.getTokenByType(8).value, renewed.getTokenByType(8).value);

        record = new JSONObject((String) ObjectStorage.getObject(RECORD_KEY));
        // With both expiries lapsed there is nothing left to renew from, so autoLogin asks for a
        // fresh login.
        ObjectStorage.putObject(RECORD_KEY, record.put("atk_expire", 1).put("rtk_expire", 1).toString());
        YSDKInnerApi.autoLogin();
        assertEquals(PhoneLoginModule.FLAG_NEED_LOGIN, awaitResult().flag);
    }

    @Test
    public void smsCheckAndOauthIntentAreParsed() throws Exception {
        CheckSmsCodeResponse check = new CheckSmsCodeResponse();
        // onResponseData takes the status code and the parsed body, and the open id is read from
        // its openid field.
        check.onResponseData(0, new JSONObject("{\"ret\":0,\"openid\":\"AB12\"}"));
        assertEquals("AB12", check.getOpenId());

        Intent data = new Intent().putExtra("supportPhoneOauthLogin", true).putExtra("tokenList", "t1,t2");
        // Without msgId the intent parses to the shared EMPTY result even though the other extras
        // are set; once msgId is added, all three values come through.
        assertSame(PhoneOauthTokenListResult.EMPTY, PhoneOauthTokenListResult.fromIntent(data));
        PhoneOauthTokenListResult result = PhoneOauthTokenListResult.fromIntent(data.putExtra("msgId", "m1"));
        assertTrue(result.isSupportPhoneOauthLogin());
        assertEquals("m1", result.getMsgId());
        assertEquals("t1,t2", result.getTokenList());
    }
}
