package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;

/**
 * A WX user's profile, as the wx_user_info table keeps it.
 */
public class WxUserInfo {
    /**
     * Every field starts as an empty string rather than null.
     */
    public String openId = "";
    public String userId = "";
    public String nickName = "";
    public String gender = "";
    public String pictureUrl = "";
    public String country = "";
    public String province = "";
    public String city = "";

    /**
     * The url is stored as given, for any platform.
     */
    public void setPictureUrl(ePlatform platform, String url) {
        pictureUrl = url;
    }
}
