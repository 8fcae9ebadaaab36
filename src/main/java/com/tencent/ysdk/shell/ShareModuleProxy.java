/*
 * Singleton facade over the share API that resolves the "share" module from ModuleManager on first
 * use and forwards every IShareApi call to it. Each method fetches the service through
 * getShareModule and calls the matching method. When the module is absent it logs an error built
 * by ErrorMsgUtil instead; checkWXCallBack then returns false and the void calls do nothing. The
 * resolved service is cached, but a failed lookup is not, so later calls retry until the module is
 * registered.
 */
package com.tencent.ysdk.shell;

import android.content.Intent;
import android.graphics.Bitmap;

import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.module.share.IShareApi;
import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;

@YSDKSupportVersion("1.3.7")
public class ShareModuleProxy implements IShareApi {
    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private volatile static ShareModuleProxy instance = null;

    /**
     * Cached share service; stays null until a lookup finds a module of type ShareService.
     */
    private ShareService shareModule = null;

    private ShareModuleProxy() {
    }

    /**
     * The unsynchronised first check avoids locking once the instance exists; the second check,
     * inside the lock, stops two threads that both saw null from creating two instances.
     */
    public static ShareModuleProxy getInstance() {
        if (instance == null) {
            synchronized (ShareModuleProxy.class) {
                if (instance == null) instance = new ShareModuleProxy();
            }
        }
        return instance;
    }

    /**
     * The lookup is not locked, so concurrent first calls may each query ModuleManager before one
     * result is cached.
     */
    private ShareService getShareModule() {
        if (shareModule != null) {
            return shareModule;
        }

        ModuleManager moduleManager = ModuleManager.getInstance();
        if (moduleManager != null) {
            BaseModule module = moduleManager.getModule("share");
            // The instanceof test also rejects a null module, so a missing or differently typed
            // "share" module leaves the cache null and the method returns null.
            if (module instanceof ShareService) {
                shareModule = (ShareService) module;
            }
        }

        return shareModule;
    }

    @Override
    public void captureScreen() {
        ShareService service = getShareModule();
        if (service != null) {
            service.captureScreen();
        } else {
            YsdkLogger.error("YSDK", ErrorMsgUtil.buildErrorMsg("captureScreen"));
        }
    }

    @Override
    public boolean checkWXCallBack(Intent intent) {
        ShareService service = getShareModule();
        if (service != null) {
            return service.checkWXCallBack(intent);
        } else {
            YsdkLogger.error("YSDK", ErrorMsgUtil.buildErrorMsg("checkWXCallBack"));
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ShareService service = getShareModule();
        if (service != null) {
            service.onActivityResult(requestCode, resultCode, data);
        } else {
            YsdkLogger.error("YSDK", ErrorMsgUtil.buildErrorMsg("onActivityResult"));
        }
    }

    @Override
    public void regShareCallBack(ShareCallBack cb) {
        ShareService service = getShareModule();
        if (service != null) {
            service.regShareCallBack(cb);
        } else {
            YsdkLogger.error("YSDK", ErrorMsgUtil.buildErrorMsg("regShareCallBack"));
        }
    }

    @Override
    public void setScreenCapturer(IScreenImageCapturer capturer) {
        ShareService service = getShareModule();
        if (service != null) {
            service.setScreenCapturer(capturer);
        } else {
            YsdkLogger.error("YSDK", ErrorMsgUtil.buildErrorMsg("setScreenCapturer"));
        }
    }

    @Override
    public void share(Bitmap bm, String title, String desc, String extraInfo) {
        ShareService service = getShareModule();
        if (service != null) {
            service.share(bm, title, desc, extraInfo);
        } else {
            YsdkLogger.error("YSDK", ErrorMsgUtil.buildErrorMsg("share"));
        }
    }

    @Override
    public void shareToQQFriend(Bitmap bm, String title, String desc, String extraInfo) {
        ShareService service = getShareModule();
        if (service != null) {
            service.shareToQQFriend(bm, title, desc, extraInfo);
        } else {
            YsdkLogger.error("YSDK", ErrorMsgUtil.buildErrorMsg("shareToQQFriend"));
        }
    }

    @Override
    public void shareToQZone(Bitmap bm, String title, String desc, String extraInfo) {
        ShareService service = getShareModule();
        if (service != null) {
            service.shareToQZone(bm, title, desc, extraInfo);
        } else {
            YsdkLogger.error("YSDK", ErrorMsgUtil.buildErrorMsg("shareToQZone"));
        }
    }

    @Override
    public void shareToWXFriend(Bitmap bm, String title, String desc, String extraInfo) {
        ShareService service = getShareModule();
        if (service != null) {
            service.shareToWXFriend(bm, title, desc, extraInfo);
        } else {
            YsdkLogger.error("YSDK", ErrorMsgUtil.buildErrorMsg("shareToWXFriend"));
        }
    }

    @Override
    public void shareToWXTimeline(Bitmap bm, String title, String desc, String extraInfo) {
        ShareService service = getShareModule();
        if (service != null) {
            service.shareToWXTimeline(bm, title, desc, extraInfo);
        } else {
            YsdkLogger.error("YSDK", ErrorMsgUtil.buildErrorMsg("shareToWXTimeline"));
        }
    }

    @Override
    public void shareURLToQQFriend(String title, String desc, String url, String imageUrl, String extraInfo) {
        ShareService service = getShareModule();
        if (service != null) {
            service.shareURLToQQFriend(url, title, desc, imageUrl, extraInfo);
        } else {
            YsdkLogger.error("YSDK", ErrorMsgUtil.buildErrorMsg("shareURLToQQFriend"));
        }
    }

    @Override
    public void shareURLToQZone(String title, String desc, String url, String imageUrl, String extraInfo) {
        ShareService service = getShareModule();
        if (service != null) {
            service.shareURLToQZone(url, title, desc, imageUrl, extraInfo);
        } else {
            YsdkLogger.error("YSDK", ErrorMsgUtil.buildErrorMsg("shareURLToQZone"));
        }
    }

    @Override
    public void shareURLToWXFriend(String title, String desc, String url, String imageUrl, String extraInfo) {
        ShareService service = getShareModule();
        if (service != null) {
            service.shareURLToWXFriend(url, title, desc, imageUrl, extraInfo);
        } else {
            YsdkLogger.error("YSDK", ErrorMsgUtil.buildErrorMsg("shareURLToWXFriend"));
        }
    }

    @Override
    public void shareURLToWXTimeline(String title, String desc, String url, String imageUrl, String extraInfo) {
        ShareService service = getShareModule();
        if (service != null) {
            service.shareURLToWXTimeline(url, title, desc, imageUrl, extraInfo);
        } else {
            YsdkLogger.error("YSDK", ErrorMsgUtil.buildErrorMsg("shareURLToWXTimeline"));
        }
    }
}
