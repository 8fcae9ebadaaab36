/*
 * Response type for the masked phone number request. parseJson copies the channel, channel carrier
 * type, masked mobile and carrier type out of a JSON object. The getters expose the mobile, the
 * carrier type, and a carrier name looked up from that type. toString also prints the code,
 * status, message, message ID and time cost fields held by BaseResponse.
 */
package com.tencent.ysdk.shell;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/**
 * 用于解析获取掩码手机号的响应
 */
public class GetMaskPhoneResponse extends BaseResponse {
    private int channel;
    private int channelCarrierType;

    private String maskMobile;
    private int carrierType;

    public GetMaskPhoneResponse() {
    }

    @Override
    @NonNull
    protected String getTypeName() {
        return "maskData";
    }

    @Override
    protected void parseJson(JSONObject json) {
        if (json == null) {
            return;
        }
        // Missing keys leave defaults: optInt gives 0 and optString gives an empty string, so a
        // response without carrierType reads as carrier 0.
        this.channel = json.optInt("channel");
        this.channelCarrierType = json.optInt("channelCarrierType");

        this.maskMobile = json.optString("maskMobile");
        this.carrierType = json.optInt("carrierType");
    }

    public String getCarrierName() {
        return CarrierNames.getName(this.carrierType);
    }

    public int getCarrierType() {
        return carrierType;
    }

    public String getMaskMobile() {
        return maskMobile;
    }

    @NonNull
    @Override
    public String toString() {
        return "GetMaskPhoneResponse{" + "channel=" + channel + ", channelCarrierType=" + channelCarrierType +
                ", maskMobile='" + maskMobile + '\'' + ", carrierType=" + carrierType + ", code=" + this.code +
                ", status='" + this.status + '\'' + ", message='" + this.message + '\'' + ", msgID='" + this.msgId +
                '\'' + ", timeCost=" + this.timeCost + '}';
    }

}
