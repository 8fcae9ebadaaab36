/*
 * Callbacks that report, per URL, byte progress, state changes with an error code and message, and
 * loss of the download service.
 */
package com.tencent.tmselfupdatesdk;

/**
 * Hears the downloader's tasks by URL.
 */
public interface IDownloadStateListener {
    void onDownloadProgressChanged(String url, long receiveDataLen, long totalDataLen);

    void onDownloadStateChanged(String url, int state, int errCode, String errMsg);

    void onDownloadSDKServiceInvalid();
}
