/*
 * Turns an activity result Intent into a phone OAuth token list result. fromIntent never returns
 * null: it builds a filled instance only when the supportPhoneOauthLogin extra is true and both
 * the tokenList and msgId extras are non-empty. Otherwise it hands back the shared EMPTY instance,
 * whose flag is false and whose strings are null.
 */
package com.tencent.ysdk.shell;

import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

public class PhoneOauthTokenListResult {
    /**
     * Shared by all failed parses; its fields are never set, so it reads as unsupported with null
     * msgId and tokenList.
     */
    public static final PhoneOauthTokenListResult EMPTY = new PhoneOauthTokenListResult();
    private boolean supportPhoneOauthLogin;
    private String msgId;
    private String tokenList;

    private PhoneOauthTokenListResult() {
    }

    @NonNull
    public static PhoneOauthTokenListResult fromIntent(Intent data) {

        // A null Intent returns EMPTY without logging.
        if (data == null) {
            return EMPTY;
        }

        String log = "";

        if (!data.getBooleanExtra("supportPhoneOauthLogin", false)) {
            log = "generateFromIntent isSupportPhoneOauthLogin false";
        } else {
            String tokenList = data.getStringExtra("tokenList");
            String msgId = data.getStringExtra("msgId");

            // Example: flag true, tokenList present and msgId empty gives EMPTY and the second log
            // message.
            if (!TextUtils.isEmpty(tokenList) && !TextUtils.isEmpty(msgId)) {
                PhoneOauthTokenListResult result = new PhoneOauthTokenListResult();
                result.supportPhoneOauthLogin = true;
                result.msgId = msgId;
                result.tokenList = tokenList;
                return result;
            } else {
                log = "generateFromIntent but tokenList or msgId is null";
            }
        }

        YsdkLogger.debug("YSDK.CGPhoneOauthGetGwTokenListResult", log);

        return EMPTY;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getTokenList() {
        return tokenList;
    }

    public boolean isSupportPhoneOauthLogin() {
        return supportPhoneOauthLogin;
    }

    @Override
    public String toString() {
        return "CGPhoneOauthGetGwTokenListResult{" +
                "isSupportCGPhoneOauthLogin=" + supportPhoneOauthLogin +
                ", msgId='" + msgId + '\'' +
                ", tokenList='" + tokenList + '\'' +
                '}';
    }
}
