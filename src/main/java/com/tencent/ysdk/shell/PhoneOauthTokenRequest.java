package com.tencent.ysdk.shell;

/**
 * A request for the carrier's phone-oauth token list, as PhoneOauthListener.requestTokenList
 * takes it.
 */
public class PhoneOauthTokenRequest {
}
