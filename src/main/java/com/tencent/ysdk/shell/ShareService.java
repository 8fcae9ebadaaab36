/*
 * Declares sharing of bitmaps or URLs, either through a generic share or to QQ friend, QZone, WX
 * friend and WX timeline. It also covers callback registration, screen capture through a pluggable
 * capturer, and hooks for activity results and WX callback intents.
 */
package com.tencent.ysdk.shell;

import android.content.Intent;
import android.graphics.Bitmap;

import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;

/**
 * Image shares take a Bitmap; URL shares also carry extraInfo.
 */
public interface ShareService {

    /**
     * Takes the same bitmap, title, description and extra info as the per-target image shares.
     */
    void share(Bitmap content, String title, String desc, String extraInfo);

    void shareToQQFriend(Bitmap imgBitmap, String title, String desc, String extraInfo);

    void shareToQZone(Bitmap imgBitmap, String title, String desc, String extraInfo);

    void shareToWXFriend(Bitmap imgBitmap, String title, String desc, String extraInfo);

    void shareToWXTimeline(Bitmap imgBitmap, String title, String desc, String extraInfo);

    /**
     * URL variants take a page URL and an image URL string in place of a Bitmap.
     */
    void shareURLToQQFriend(String url, String title, String desc, String imageUrl, String extraInfo);

    void shareURLToQZone(String url, String title, String desc, String imageUrl, String extraInfo);

    void shareURLToWXFriend(String url, String title, String desc, String imageUrl, String extraInfo);

    void shareURLToWXTimeline(String url, String title, String desc, String imageUrl, String extraInfo);

    void regShareCallBack(ShareCallBack cb);

    void captureScreen();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    boolean checkWXCallBack(Intent intent);

    void setScreenCapturer(IScreenImageCapturer capturer);
}
