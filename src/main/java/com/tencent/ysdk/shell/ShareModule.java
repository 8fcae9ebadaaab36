/*
 * Every share call goes through send, which checks the input, packs a Bundle and hands it to the
 * WX or QQ target app, keeping its ShareRet as the one pending share. The app's answer comes
 * through onActivityResult for QQ or checkWXCallBack for WX. onAppAnswer completes the pending
 * result with that answer, and answer routes it by retCode to the registered callback. Only one
 * share waits at a time: a new send replaces the pending one.
 */
package com.tencent.ysdk.shell;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;
import com.tencent.ysdk.module.share.impl.ShareRet;
import com.tencent.ysdk.module.share.impl.ShareRet.ShareType;
import com.tencent.ysdk.stub.share.ShareTargetApp;

/**
 * Sends shares to the QQ or WX app and hands the app's answer to the registered ShareCallBack.
 * QQ answers through onActivityResult, WX through checkWXCallBack.
 */
public class ShareModule extends BaseModule implements ShareService {
    /**
     * Request code sent with QQ shares; onActivityResult takes an answer only when the code
     * matches.
     */
    static final int QQ_SHARE_REQUEST = 10103;
    private ShareCallBack callBack;
    private IScreenImageCapturer capturer;
    private ShareRet pending;

    public ShareModule() {
        moduleName = "share";
    }

    /**
     * Shares to the platform the user is logged in with, QQ unless it is WX.
     */
    @Override
    public void share(Bitmap content, String title, String desc, String extraInfo) {
        shareImage(content, title, desc, extraInfo, false);
    }

    private void shareImage(Bitmap content, String title, String desc, String extraInfo, boolean fromCap) {
        // Any platform other than WX, including an empty record's, picks QQ friends.
        boolean wx = UserApi.getInstance().getLoginRecord().platform == ePlatform.WX.val();
        send(wx ? ShareType.WXFriend : ShareType.QQFriend, content, title, desc, null, null, extraInfo, fromCap);
    }

    @Override
    public void shareToQQFriend(Bitmap imgBitmap, String title, String desc, String extraInfo) {
        send(ShareType.QQFriend, imgBitmap, title, desc, null, null, extraInfo, false);
    }

    @Override
    public void shareToQZone(Bitmap imgBitmap, String title, String desc, String extraInfo) {
        send(ShareType.QZone, imgBitmap, title, desc, null, null, extraInfo, false);
    }

    @Override
    public void shareToWXFriend(Bitmap imgBitmap, String title, String desc, String extraInfo) {
        send(ShareType.WXFriend, imgBitmap, title, desc, null, null, extraInfo, false);
    }

    @Override
    public void shareToWXTimeline(Bitmap imgBitmap, String title, String desc, String extraInfo) {
        send(ShareType.WXTimeLine, imgBitmap, title, desc, null, null, extraInfo, false);
    }

    @Override
    public void shareURLToQQFriend(String url, String title, String desc, String imageUrl, String extraInfo) {
        send(ShareType.QQFriendURL, null, title, desc, url, imageUrl, extraInfo, false);
    }

    @Override
    public void shareURLToQZone(String url, String title, String desc, String imageUrl, String extraInfo) {
        send(ShareType.QZoneURL, null, title, desc, url, imageUrl, extraInfo, false);
    }

    @Override
    public void shareURLToWXFriend(String url, String title, String desc, String imageUrl, String extraInfo) {
        send(ShareType.WXFriendURL, null, title, desc, url, imageUrl, extraInfo, false);
    }

    @Override
    public void shareURLToWXTimeline(String url, String title, String desc, String imageUrl, String extraInfo) {
        send(ShareType.WXTimeLineURL, null, title, desc, url, imageUrl, extraInfo, false);
    }

    private void send(ShareType type, Bitmap image, String title, String desc, String url, String imageUrl,
            String extraInfo, boolean fromCap) {
        ShareRet ret = new ShareRet();
        ret.shareType = type;
        ret.isFromCap = fromCap;
        ret.extInfo = extraInfo;
        // The enum name decides the kind: names ending in URL need a url, the others need an
        // image, so QZoneURL with an empty url fails at once with retCode -1.
        boolean urlShare = type.name().endsWith("URL");
        // Bad input is answered at once and never becomes pending, so an earlier pending share
        // stays.
        if (urlShare ? TextUtils.isEmpty(url) : image == null) {
            ret.retCode = -1;
            ret.retMsg = urlShare ? "share url is empty" : "share image is null";
            answer(ret);
            return;
        }
        Bundle share = new Bundle();
        share.putString("scene", type.name());
        share.putString("title", title);
        share.putString("desc", desc);
        share.putString("url", url);
        share.putString("imageUrl", imageUrl);
        share.putParcelable("image", image);
        // Set before the app is called, so an answer that arrives afterwards finds it; this
        // replaces any share still waiting.
        pending = ret;
        // Names starting with WX go to WX with request code 0, and all others go to QQ with
        // QQ_SHARE_REQUEST.
        if (type.name().startsWith("WX")) {
            ShareTargetApp.WX.receive(0, share);
        } else {
            ShareTargetApp.QQ.receive(QQ_SHARE_REQUEST, share);
        }
    }

    private void answer(ShareRet ret) {
        YsdkLogger.info("YSDK_SHARE", ret);
        // With no callback registered, the result is only logged and then dropped.
        if (callBack == null) {
            return;
        }
        // retCode 0 means success and 1 means cancel; any other code, including -1 from the input
        // checks, is an error.
        if (ret.retCode == 0) {
            callBack.onSuccess(ret);
        } else if (ret.retCode == 1) {
            callBack.onCancel(ret);
        } else {
            callBack.onError(ret);
        }
    }

    /**
     * Answers the pending share with the app's errCode; false when nothing waits for it.
     */
    private boolean onAppAnswer(Intent data) {
        // An intent without a pending share or an errCode extra is left alone, and that is how
        // checkWXCallBack tells WX answers apart.
        if (pending == null || data == null || !data.hasExtra("errCode")) {
            return false;
        }
        ShareRet ret = pending;
        // Cleared before answering, so a second answer for the same share is ignored.
        pending = null;
        ret.retCode = data.getIntExtra("errCode", -1);
        // Every nonzero errCode gets the message "share cancelled", but answer still sends codes
        // other than 1 to onError: errCode 1 goes to onCancel, and errCode -2 goes to onError.
        ret.retMsg = ret.retCode == 0 ? "share succ" : "share cancelled";
        answer(ret);
        return true;
    }

    @Override
    public void regShareCallBack(ShareCallBack cb) {
        callBack = cb;
    }

    @Override
    public void captureScreen() {
        // With no capturer set, the image is null, so send answers with "share image is null".
        Bitmap image = capturer == null ? null : capturer.captureImage();
        shareImage(image, "", "", "", true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == QQ_SHARE_REQUEST) {
            onAppAnswer(data);
        }
    }

    @Override
    public boolean checkWXCallBack(Intent intent) {
        return onAppAnswer(intent);
    }

    @Override
    public void setScreenCapturer(IScreenImageCapturer capturer) {
        this.capturer = capturer;
    }
}
