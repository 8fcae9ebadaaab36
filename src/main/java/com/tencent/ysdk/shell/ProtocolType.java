/*
 * Carrier authentication agreements, each holding a display name, a bracketed title and a terms
 * URL. DEFAULT_TYPE carries placeholder text and an empty URL. fromCarrierId maps numeric carrier
 * IDs to these entries.
 */
package com.tencent.ysdk.shell;

public enum ProtocolType {
    DEFAULT_TYPE(0, "默认", "默认", ""),
    CN_MOBILE_TYPE(1, "中国移动", "《中国移动认证服务条款》", "https://wap.cmpassport.com/resources/html/contract.html"),
    CN_UNICOM_TYPE(2, "联通统一认证", "《联通统一认证服务条款》", "https://opencloud.wostore.cn/authz/resource/html/disclaimer.html?fromsdk=true"),
    CN_TELECOM_TYPE(3, "天翼账号", "《天翼账号提供认证服务与隐私协议》", "https://e.189.cn/sdk/agreement/show.do?order=2&type=main&appKey=&hidetop=true&returnUrl=");
    String agreementName;
    String agreementTitle;
    String agreementUrl;

    ProtocolType(int supplier, String agreementName, String agreementTitle, String agreementUrl) {
        this.agreementName = agreementName;
        this.agreementTitle = agreementTitle;
        this.agreementUrl = agreementUrl;
    }

    /**
     * IDs 1, 2 and 3 select the three carriers. Any other value, including 0 or a negative number,
     * gives DEFAULT_TYPE, so callers always get a non-null entry.
     */
    public static ProtocolType fromCarrierId(int carrierId) {
        switch (carrierId) {
            case 1:
                return CN_MOBILE_TYPE;
            case 2:
                return CN_UNICOM_TYPE;
            case 3:
                return CN_TELECOM_TYPE;
            default:
                return DEFAULT_TYPE;
        }
    }

    public String getAgreementName() {
        return agreementTitle;
    }

    public String getAgreementUrl() {
        return agreementUrl;
    }
}
