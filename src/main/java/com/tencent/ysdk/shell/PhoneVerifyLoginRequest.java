/*
 * Sends a phone verification login to the auth endpoint. registerCallback stores the callback,
 * stamps the request time and hands the request to RequestDispatcher. buildUrl assembles the query
 * from the fields the builder set. Both response hooks wrap the reply in a PhoneLoginResponse
 * carrying resultType, flag and msg, and pass it to the callback along with the shared
 * RequestState.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.SdkContext;

import org.json.JSONObject;

/**
 * Phone verification login request. Instances come only from the builder, and the login type its
 * build method sets decides which credential parameters are sent.
 */
public class PhoneVerifyLoginRequest extends BaseRequest implements ResponseRegistry {

    /**
     * Handed to the callback with every response; the builder sets valid and registerCallback sets
     * timestamp.
     */
    private final RequestState state = new RequestState();

    private ResultCallback callback;

    private boolean checkAtk;

    private String messageId;

    private String deviceId;

    private String smsCode;

    private String smsSeq;

    private int antiAddictionSwitch;

    private int loginType;

    private int resultType;

    private String openId;

    private String atk;

    private String rtk;

    private String msg;

    private int flag;

    private PhoneVerifyLoginRequest() {
        super("/auth/phone_verify_login");
        // Read once per request and sent as client_hope_switch, 1 when the switch is on and 0
        // otherwise.
        antiAddictionSwitch = ConfigReader.getBoolean("YSDK_ANTIADDICTION_SWITCH", false) ? 1 : 0;
    }

    /**
     * Encodes the atk check as "1" or "0" for the isCheckATK parameter.
     */
    private String toFlagString(final boolean flag) {
        if (flag) {
            return "1";
        }
        return "0";
    }

    /**
     * Login type 1 sends the sms sequence and message id.
     */
    private void appendSmsParams(final StringBuilder builder) {
        builder.append("&");
        builder.append("sms_seq");
        builder.append("=");
        builder.append(smsSeq);
        builder.append("&");
        builder.append("message_id");
        builder.append("=");
        builder.append(messageId);

    }

    /**
     * Login types 3 and 4 send both atk and rtk.
     */
    private void appendTokenParams(final StringBuilder builder) {
        builder.append("&");
        builder.append("atk");
        builder.append("=");
        builder.append(atk);
        builder.append("&");
        builder.append("rtk");
        builder.append("=");
        builder.append(rtk);
    }

    /**
     * Login type 2 sends the same pair as type 1 plus sms_code.
     */
    private void appendSmsCodeParams(final StringBuilder builder) {
        builder.append("&");
        builder.append("sms_seq");
        builder.append("=");
        builder.append(smsSeq);

        builder.append("&");
        builder.append("message_id");
        builder.append("=");
        builder.append(messageId);

        builder.append("&");
        builder.append("sms_code");
        builder.append("=");
        builder.append(smsCode);

    }

    /**
     * Flag and msg from the builder are set after the response data is parsed, so they are the
     * last values written to those fields.
     */
    @Override
    protected void onResponseData(final int resultCode, final JSONObject data) {
        final PhoneLoginResponse response = new PhoneLoginResponse(resultType);
        response.onResponseData(resultCode, data);
        response.setFlag(flag);
        response.setMsg(msg);

        if (callback != null) {
            callback.onResult(state, response);
        }
    }

    /**
     * Here flag and msg are set first, and the response's msg is what is passed on as the message.
     */
    @Override
    protected void onResponseString(final int errorCode, final String errorMessage) {
        final PhoneLoginResponse response = new PhoneLoginResponse(resultType);
        response.setFlag(flag);
        response.setMsg(msg);
        response.onResponseString(errorCode, response.msg);

        if (callback != null) {
            callback.onResult(state, response);
        }
    }

    /**
     * Also sends the request, so each call dispatches it again; the timestamp is taken just before
     * dispatch.
     */
    @Override
    public void registerCallback(ResultCallback callback) {
        this.callback = callback;
        state.timestamp = System.currentTimeMillis();
        RequestDispatcher.getInstance().send(this);
    }

    /**
     * For example, login type 2 yields
     * "?&deviceid=…&login_type=2&channel=…&platform=…&isCheckATK=0&client_hope_switch=0&sms_seq=…&message_id=…&sms_code=…",
     * followed by the common params.
     */
    @Override
    protected String buildUrl() {
        final StringBuilder builder = new StringBuilder();
        builder.append("?");

        builder.append("&");
        builder.append("deviceid");
        builder.append("=");
        builder.append(deviceId);

        builder.append("&");
        builder.append("login_type");
        builder.append("=");
        builder.append(loginType);

        builder.append("&");
        builder.append("channel");
        builder.append("=");
        builder.append(SdkContext.getInstance().getChannel());

        final String platformName = MidasHelper.getPlatformName(ePlatform.Phone);
        builder.append("&");
        builder.append("platform");
        builder.append("=");
        builder.append(UrlEncoder.encode(platformName));

        builder.append("&");
        builder.append("isCheckATK");
        builder.append("=");
        builder.append(toFlagString(checkAtk));

        builder.append("&");
        builder.append("client_hope_switch");
        builder.append("=");
        builder.append(UrlEncoder.encode(String.valueOf(antiAddictionSwitch)));

        // logged before the sms code and tokens are appended
        YsdkLogger.info("YSDK.Phone", builder.toString());

        // The switch picks the credentials: 1 sms sequence and message id, 2 those plus the code,
        // 3 and 4 the tokens, anything else none.
        switch (loginType) {
            case 1: {
                appendSmsParams(builder);
            }
            break;
            case 2: {
                appendSmsCodeParams(builder);
            }
            break;
            case 3:
            case 4: {
                appendTokenParams(builder);
            }
            break;
            default: {

            }
            break;
        }

        String commonParams;
        try {
            // If common params cannot be built, the whole URL is "" instead of a partial one.
            commonParams = buildCommonParams(ePlatform.Phone, openId);
        } catch (final Exception e) {
            e.printStackTrace();
            YsdkLogger.error("YSDK_DOCTOR", "获取URL通用参数异常");
            return "";
        }

        builder.append(commonParams);

        // The query string is appended to the base URL that BaseRequest supplies.
        return getBaseUrl() + builder.toString();
    }

    /**
     * Result flag set through the builder and the dispatch time set by registerCallback.
     */
    public static class RequestState {
        private boolean valid;
        private long timestamp;

        public boolean isValid() {
            return valid;
        }
    }

    /**
     * Each builder wraps a single request. Every build method returns that same instance, so a
     * builder should produce only one request.
     */
    public static class PhoneVerifyLoginRequestBuilder {

        private PhoneVerifyLoginRequest request = new PhoneVerifyLoginRequest();

        public PhoneVerifyLoginRequestBuilder setFlag(final int flag) {
            this.request.flag = flag;
            return this;
        }

        public PhoneVerifyLoginRequestBuilder setAtk(final String atk) {
            this.request.atk = atk;
            return this;
        }

        public PhoneVerifyLoginRequestBuilder setValid(final boolean valid) {
            this.request.state.valid = valid;
            return this;
        }

        /**
         * Login type 3 with the atk check on; the caller must have set atk and rtk.
         */
        public PhoneVerifyLoginRequest buildAccessTokenLogin() {
            this.request.loginType = 3;
            this.request.checkAtk = true;

            return this.request;
        }

        public PhoneVerifyLoginRequestBuilder setResultType(final int resultType) {
            this.request.resultType = resultType;
            return this;
        }

        public PhoneVerifyLoginRequestBuilder setDeviceId(final String deviceId) {
            this.request.deviceId = deviceId;
            return this;
        }

        public PhoneVerifyLoginRequestBuilder setMessageId(final String messageId) {
            this.request.messageId = messageId;
            return this;
        }

        public PhoneVerifyLoginRequestBuilder setOpenId(final String openId) {
            this.request.openId = openId;
            return this;
        }

        /**
         * Login type 1 with the atk check off; needs smsSeq and messageId.
         */
        public PhoneVerifyLoginRequest buildCheckedSmsLogin() {
            this.request.loginType = 1;
            this.request.checkAtk = false;

            return this.request;
        }

        /**
         * Login type 2 with the atk check off; needs smsSeq, messageId and smsCode.
         */
        public PhoneVerifyLoginRequest buildSmsCodeLogin() {
            this.request.loginType = 2;
            this.request.checkAtk = false;
            return this.request;
        }

        public PhoneVerifyLoginRequestBuilder setRtk(final String rtk) {
            this.request.rtk = rtk;
            return this;
        }

        public PhoneVerifyLoginRequestBuilder setMsg(final String msg) {
            this.request.msg = msg;
            return this;
        }


        public PhoneVerifyLoginRequestBuilder setSmsCode(final String smsCode) {
            this.request.smsCode = smsCode;
            return this;
        }

        public PhoneVerifyLoginRequestBuilder setSmsSeq(final String smsSeq) {
            this.request.smsSeq = smsSeq;
            return this;
        }

        /**
         * Login type 4 with the atk check on; sends the same token pair as type 3.
         */
        public PhoneVerifyLoginRequest buildRefreshTokenLogin() {
            this.request.loginType = 4;
            this.request.checkAtk = true;

            return this.request;
        }
    }
}
