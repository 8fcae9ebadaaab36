package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.share.impl.ShareRet;
import com.tencent.ysdk.module.share.impl.ShareRet.ShareType;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.HashMap;

/**
 * Builds login-tagged analytics events for native share actions started from an H5 page; both
 * public entry points share one payload layout.
 */
public class ShareReportHelper {
    protected static void reportShareStatus(int i, String str, ShareType shareType, String str2, String str3) {
        reportShareEvent("YSDK_H5_SHARE_URL_NATIVE_SHARE_STATUS", i, str, shareType, str2, str3);
    }

    private static void reportShareEvent(String str, int i, String str2, ShareType shareType, String str3, String str4) {
        HashMap hashMap = new HashMap();
        // shareType must be non-null here, since its enum name is taken directly.
        hashMap.put("shareChannel", shareType.name());
        hashMap.put("shareURL", str2);
        hashMap.put("errCode", str3);
        hashMap.put("errMsg", str4);
        // The login record is dereferenced without a null check, so this assumes UserApi always
        // returns a record, even when nobody is logged in.
        UserLoginRet loginRecord = UserApi.getInstance().getLoginRecord();
        ErrorReporter.report(str, i, "", loginRecord.platform, loginRecord.open_id, hashMap, System.currentTimeMillis(), true);
    }

    /**
     * Only the four URL share types count; image or text shares and a null result return false.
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

    protected static void reportChannelClick(int i, String str, ShareType shareType, String str2, String str3) {
        reportShareEvent("YSDK_H5_SHARE_URL_NATIVE_CHANNEL_CLICK", i, str, shareType, str2, str3);
    }
}
