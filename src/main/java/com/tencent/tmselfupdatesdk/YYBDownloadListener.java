package com.tencent.tmselfupdatesdk;

/**
 * Hears the download and install of the app store app (downloader states; 11 install started,
 * 12 installed).
 */
public interface YYBDownloadListener {
    /**
     * Reports an existing app store download with its received and total lengths.
     */
    void onCheckDownloadYYBState(String url, int state, long receiveDataLen, long totalDataLen);

    void onDownloadYYBProgressChanged(String url, long receiveDataLen, long totalDataLen);

    /**
     * state is a downloader state, or 11 and 12 for install started and installed.
     */
    void onDownloadYYBStateChanged(String url, int state, int errorCode, String errorMsg);
}
