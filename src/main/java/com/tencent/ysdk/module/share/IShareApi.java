/*
 * Declares the sharing operations the game calls. Image shares take a Bitmap with title,
 * description and extra info, while URL shares take a link and an image url instead. Outcomes
 * reach the ShareCallBack registered with regShareCallBack.
 */
package com.tencent.ysdk.module.share;

import android.content.Intent;
import android.graphics.Bitmap;

import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;

/**
 * The game's face of sharing to QQ and WX.
 */
public interface IShareApi {
    void captureScreen();

    boolean checkWXCallBack(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void regShareCallBack(ShareCallBack cb);

    void setScreenCapturer(IScreenImageCapturer capturer);

    /**
     * Takes the same arguments as the four targeted image methods but names no target.
     */
    void share(Bitmap bm, String title, String desc, String extraInfo);

    void shareToQQFriend(Bitmap bm, String title, String desc, String extraInfo);

    void shareToQZone(Bitmap bm, String title, String desc, String extraInfo);

    void shareToWXFriend(Bitmap bm, String title, String desc, String extraInfo);

    void shareToWXTimeline(Bitmap bm, String title, String desc, String extraInfo);

    /**
     * The four URL methods differ only in target and mirror the four image methods.
     */
    void shareURLToQQFriend(String title, String desc, String url, String imageUrl, String extraInfo);

    void shareURLToQZone(String title, String desc, String url, String imageUrl, String extraInfo);

    void shareURLToWXFriend(String title, String desc, String url, String imageUrl, String extraInfo);

    void shareURLToWXTimeline(String title, String desc, String url, String imageUrl, String extraInfo);
}
