/*
 * Builds and posts a hot-SDK update request, then decodes the reply and reports the outcome to one
 * registered callback. sendRequest(PatchInfo) fills the request header's SDK identity, serializes
 * the request and hands the bytes to the inherited sender. onFinished checks the transport result,
 * unpacks the outer response envelope, then decodes its body into a GetHotSdkUpdateResponse. A
 * failure at any stage ends in exactly one onRequestFailed call, and a successful decode ends in
 * onRequestSucceed. The callback must be registered before a reply arrives; with none set, results
 * are only logged.
 */
package com.tencent.tmselfupdatesdk.patch;

import com.qq.taf.jce.JceStruct;
import com.tencent.tmassistantbase.common.ProtocolPackage;
import com.tencent.tmassistantbase.jce.GetHotSdkUpdateRequest;
import com.tencent.tmassistantbase.jce.GetHotSdkUpdateResponse;
import com.tencent.tmassistantbase.jce.Request;
import com.tencent.tmassistantbase.jce.Response;
import com.tencent.tmassistantbase.jce.SdkInfo;
import com.tencent.tmassistantbase.network.PostHttpRequest;
import com.tencent.tmassistantbase.util.XLog;

public class GetHotSdkUpdateEngine extends PostHttpRequest {
    private static final String TAG = "GetHotSdkUpdate";

    /**
     * Failure codes that onFinished reports for its own decoding stages, in addition to the
     * transport error codes it passes through unchanged.
     */
    public static final int ERROR_UNPACK_JCE_RESPONSE = -10086;
    public static final int ERROR_UNPACK_PACKAGE = -10087;

    /**
     * Holds a single listener; registering again replaces it, and null silences all notifications.
     */
    private GetHotSdkUpdateCallback mSdkCallback;

    public interface GetHotSdkUpdateCallback {
        public void onRequestSucceed(GetHotSdkUpdateResponse jceResponse);

        public void onRequestFailed(int errorCode);
    }

    public void registerGetSdkInfoCallback(GetHotSdkUpdateCallback sdkCallback) {
        this.mSdkCallback = sdkCallback;
    }

    @Override
    protected void onFinished(byte[] request, byte[] response, int errorCode) {
        XLog.i(TAG, "GetHotSdkUpdateEngine onFinish enter. errorCode=" + errorCode);
        // A null body with errorCode 0 is still a failure, and it reaches the callback as code 0.
        if (response == null || errorCode != 0) {
            XLog.e(TAG, "onFinished errorCode = " + errorCode + " response = " + response);
            if (mSdkCallback != null) {
                mSdkCallback.onRequestFailed(errorCode);
            }
        } else {
            // Stage one unwraps the outer envelope, whose body holds the still-encoded update
            // response.
            Response jceResp = ProtocolPackage.unpackPackage(response);
            if (jceResp == null || jceResp.body == null) {
                if (mSdkCallback != null) {
                    mSdkCallback.onRequestFailed(ERROR_UNPACK_PACKAGE);
                }
                XLog.e(TAG, "GetHotSdkUpdateEngine. unpackPackage error! jceResp is null!");
            } else {
                XLog.i(TAG, "jceResp.body.length=" + jceResp.body.length);
                JceStruct jceResponse = ProtocolPackage
                        .unpageageJceResponse(jceResp.body, GetHotSdkUpdateResponse.class);
                // This type check guards the cast in the success branch.
                if (jceResponse == null || !(jceResponse instanceof GetHotSdkUpdateResponse)) {
                    XLog.e(TAG, "GetHotSdkUpdateEngine. unpageageJceResponse error! jceResponse is null!");
                    if (mSdkCallback != null) {
                        mSdkCallback.onRequestFailed(ERROR_UNPACK_JCE_RESPONSE);
                    }
                } else {
                    if (mSdkCallback != null) {
                        mSdkCallback.onRequestSucceed((GetHotSdkUpdateResponse) jceResponse);
                    }
                }
            }
        }
    }

    public void sendRequest(PatchInfo patchInfo) {
        GetHotSdkUpdateRequest jceReq = new GetHotSdkUpdateRequest();
        Request jceRequest = ProtocolPackage.buildRequest(jceReq);
        // With no patch info, or when the patch recorded an exception or was reverted, the request
        // reports fixed built-in identity values instead of the patch's own.
        if(patchInfo == null || patchInfo.hasException || patchInfo.hasReverted){
            SdkInfo sdkInfo = jceRequest.head.sdkInfo;
            sdkInfo.name = "selfUpdate";
            sdkInfo.versionName = "3.0.10";
            sdkInfo.versionCode = 3081;
            sdkInfo.builderNum = "2023";
        } else{
            SdkInfo sdkInfo = jceRequest.head.sdkInfo;
            sdkInfo.name = patchInfo.sdkName;
            sdkInfo.versionName = patchInfo.versionName;
            sdkInfo.versionCode = patchInfo.versionCode;
            // buildNo is converted because the header field is a string.
            sdkInfo.builderNum = String.valueOf(patchInfo.buildNo);
        }
        XLog.i(TAG, "发送更新请求：\n" + "name:" + jceRequest.head.sdkInfo.name + "\n" + "versionName:"
                + jceRequest.head.sdkInfo.versionName + "\n" + "versionCode:"
                + jceRequest.head.sdkInfo.versionCode + "\n" + "buildNum:"
                + jceRequest.head.sdkInfo.builderNum);
        // The byte-array overload is the inherited sender, not a recursive call to this method.
        byte[] data = ProtocolPackage.buildPostData(jceRequest);
        this.sendRequest(data);
    }
}
