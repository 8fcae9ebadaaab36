// Stand-in for the app store client's callback: progress and states of tasks the app store runs.
package com.tencent.tmdownloader.yybdownload;

public interface ITMAssistantCallBackListener {
    void OnDownloadTaskProgressChanged(TMAssistantCallYYBParamStruct param, long receiveDataLen, long totalDataLen);

    void OnDownloadTaskStateChanged(TMAssistantCallYYBParamStruct param, int state, int errorCode, String errorMsg);

    void OnQQDownloaderInvalid();

    void OnServiceFree();

    void onTaskInstallStateChanged(TMAssistantCallYYBParamStruct param, int state);
}
