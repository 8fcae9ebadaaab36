/*
 * In TMAssistantSDKImpl, these callbacks get the filled list after checkAppUpdate and, for each
 * TMAppUpdateInfo, the download progress and state from startAppUpdate.
 */
package com.tencent.tmselfupdatesdk;

import com.tencent.tmselfupdatesdk.model.TMAppUpdateInfo;

import java.util.ArrayList;

/**
 * Hears the update checks and downloads of other packages.
 */
public interface ITMAppUpdateListener {
    void onCheckAppUpdateFinished(ArrayList<TMAppUpdateInfo> infoList);

    void onAppUpdateProgressChanged(TMAppUpdateInfo info, long receiveDataLen, long totalDataLen);

    void onAppUpdateStateChanged(TMAppUpdateInfo info, int state, int errorCode, String errorMsg);
}
