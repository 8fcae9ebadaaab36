// Stand-in for the app store downloader's internal face: tasks and listeners kept per client key.
package com.tencent.tmassistantbase.module.entry.internal;

import android.content.Context;
import android.os.Bundle;

import com.tencent.tmassistantbase.aidl.TMAssistantDownloadTaskInfo;
import com.tencent.tmselfupdatesdk.IDownloadStateListener;

import java.util.Map;

public interface ISDKDownloadInternalInterface {
    void initDownloaderInternal(Context context, String clientKey);

    boolean registerDownloadStateListenerInternal(String clientKey, IDownloadStateListener listener);

    boolean unRegisterDownloadStateListenerInternal(String clientKey, IDownloadStateListener listener);

    int startDownloadTaskInternal(String clientKey, String url, String contentType, String fileName, Bundle extras);

    int startDownloadTaskInternal(String clientKey, String url, int priority, String contentType, String fileName,
                                  Map headers, Bundle extras);

    void pauseDownloadTaskInternal(String clientKey, String url);

    void cancelDownloadTaskInternal(String clientKey, String url);

    TMAssistantDownloadTaskInfo getDownloadTaskStateInternal(String clientKey, String url);

    void setWifiOnlyInternal(boolean wifiOnly);

    void setMaxTaskNumInternal(int maxTaskNum);

    boolean isAllDownloadFinishedInternal();

    int getServiceVersionInternal();
}
