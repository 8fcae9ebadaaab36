package com.tencent.tmselfupdatesdk;

import com.tencent.tmselfupdatesdk.model.TMSelfUpdateUpdateInfo;

/**
 * Hears the game's own update: the update info, then the APK download (states 101 downloading,
 * 100 done, 102 failed).
 */
public interface ITMSelfUpdateListener {
    void onDownloadAppProgressChanged(long receiveDataLen, long totalDataLen);

    /**
     * state is 101, 100 or 102; other downloader states never reach this method.
     */
    void onDownloadAppStateChanged(int state, int errorCode, String errorMsg);

    void onUpdateInfoReceived(TMSelfUpdateUpdateInfo info);
}
