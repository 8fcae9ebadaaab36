// Stand-in for the app store client's internal face (the app store app on the device).
package com.tencent.tmassistantbase.module.entry.internal;

import android.content.Context;

import com.tencent.tmdownloader.yybdownload.ITMAssistantCallBackListener;
import com.tencent.tmdownloader.yybdownload.TMAssistantCallYYBParamStruct;
import com.tencent.tmdownloader.yybdownload.TMAssistantCallYYBTaskInfo;

import java.util.Map;

public interface IYYBDownloadInternalInterface {
    int initTMAssistantCallYYBApiV1(Context context);

    boolean registerListener(ITMAssistantCallBackListener listener);

    boolean unregisterListener(ITMAssistantCallBackListener listener);

    void destroyQQDownloaderOpenSDK();

    int checkQQDownloaderInstalledV1();

    boolean isDuanCengActionExist(String packageName);

    void startToAppDetailV1(Context context, TMAssistantCallYYBParamStruct param, boolean autoDownload, boolean autoInstall);

    void addDownloadTaskFromAppDetailV1(TMAssistantCallYYBParamStruct param, boolean autoDownload, boolean autoInstall);

    void startToDownloadTaskListV1(Context context);

    void startToWebViewV1(Context context, String url);

    void startDownloadFileV1(String url, Map params);

    void pauseFileDownloadV1(String url);

    TMAssistantCallYYBTaskInfo getTaskStateV1(String url);

    TMAssistantCallYYBTaskInfo getTaskStateV1(TMAssistantCallYYBParamStruct param);
}
