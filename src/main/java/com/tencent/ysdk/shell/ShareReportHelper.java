/*
 * Reports native share events for URL shares under two event names. Each report carries the share
 * channel, URL, error code and message, plus the platform and open id from the current login
 * record.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.share.impl.ShareRet;
import com.tencent.ysdk.module.share.impl.ShareRet.ShareType;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.HashMap;

public class ShareReportHelper {
    protected static void reportShareStatus(int code, String shareUrl, ShareType shareType, String errCode, String errMsg) {
        reportShareEvent("YSDK_H5_SHARE_URL_NATIVE_SHARE_STATUS", code, shareUrl, shareType, errCode, errMsg);
    }

    /**
     * Both reporters funnel here. The channel is the enum constant's name, the login record is
     * fetched again for each report, and the timestamp is in milliseconds.
     */
    private static void reportShareEvent(String event, int code, String shareUrl, ShareType shareType, String errCode, String errMsg) {
        HashMap params = new HashMap();
        params.put("shareChannel", shareType.name());
        params.put("shareURL", shareUrl);
        params.put("errCode", errCode);
        params.put("errMsg", errMsg);
        UserLoginRet loginRecord = UserApi.getInstance().getLoginRecord();
        ErrorReporter.report(event, code, "", loginRecord.platform, loginRecord.open_id, params, System.currentTimeMillis(), true);
    }

    /**
     * True only for the four URL share types listed; a null ShareRet or any other type gives
     * false.
     */
    protected static boolean isShareUrl(ShareRet shareRet) {
        if (shareRet == null) {
            return false;
        }
        ShareType shareType = shareRet.shareType;
        if (shareType == ShareType.WXTimeLineURL || shareType == ShareType.WXFriendURL || shareType == ShareType.QQFriendURL || shareType == ShareType.QZoneURL) {
            return true;
        }
        return false;
    }

    protected static void reportChannelClick(int code, String shareUrl, ShareType shareType, String errCode, String errMsg) {
        reportShareEvent("YSDK_H5_SHARE_URL_NATIVE_CHANNEL_CLICK", code, shareUrl, shareType, errCode, errMsg);
    }
}
