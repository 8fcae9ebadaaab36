/*
 * Result record for one share, filled field by field; retMsg and extInfo start empty rather than
 * null.
 */
package com.tencent.ysdk.module.share.impl;

/**
 * The result of one share: retCode 0 shared, 1 cancelled by the user, -1 failed.
 */
public class ShareRet {
    /**
     * One constant per target, with URL shares kept apart from image shares.
     */
    public enum ShareType {
        QQFriend, QZone, WXFriend, WXTimeLine, QQFriendURL, QZoneURL, WXFriendURL, WXTimeLineURL
    }

    public ShareType shareType;
    public boolean isFromCap;
    public int retCode;
    public String retMsg = "";
    public String extInfo = "";

    @Override
    public String toString() {
        return "ShareRet{shareType=" + shareType + ", isFromCap=" + isFromCap + ", retCode=" + retCode
                + ", retMsg='" + retMsg + "', extInfo='" + extInfo + "'}";
    }
}
