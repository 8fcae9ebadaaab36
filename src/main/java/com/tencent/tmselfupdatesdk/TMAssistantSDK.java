/*
 * Declares the update SDK's calls as abstract methods behind one lazily created shared instance
 * reached through get(). The calls cover the game's own update and the app store download and
 * install it may need, downloader tasks, update checks and downloads of other packages, listener
 * registration, and jumps into the app store client. Only the startDownloadTask overloads have
 * bodies here; they fill priority 1 and nulls into the full form.
 */
package com.tencent.tmselfupdatesdk;

import android.content.Context;
import android.os.Bundle;

import com.tencent.tmassistantbase.aidl.TMAssistantDownloadTaskInfo;
import com.tencent.tmdownloader.yybdownload.ITMAssistantCallBackListener;
import com.tencent.tmdownloader.yybdownload.TMAssistantCallYYBParamStruct;
import com.tencent.tmdownloader.yybdownload.TMAssistantCallYYBTaskInfo;
import com.tencent.tmselfupdatesdk.model.TMAppUpdateInfo;

import java.util.ArrayList;
import java.util.Map;

/**
 * The update SDK's public calls: the game's own update, downloads, calls into the app store and
 * updates of other packages. get() is the proxy that routes each call to a loaded patch or to the
 * built-in implementation.
 */
public abstract class TMAssistantSDK {
    /**
     * Created on the first get() and kept for the life of the process.
     */
    private static TMAssistantSDK instance;

    /**
     * synchronized, so two first callers cannot create two proxies.
     */
    public static synchronized TMAssistantSDK get() {
        if (instance == null) {
            instance = new TMAssistantSDKProxy();
        }
        return instance;
    }

    /**
     * In TMAssistantSDKImpl this sets the context that checks and downloads need, so it must come
     * first; the return value is SaveUpdateManager's init result.
     */
    public abstract int initSelfUpdate(Context context, String yybchannelId, ITMSelfUpdateListener listener,
                                       YYBDownloadListener yybDownloadListener, Bundle extras);

    public abstract int initSelfUpdateDebug(Context applicationContext, String yybchannelId, ITMSelfUpdateListener listener,
                                            YYBDownloadListener yybDownloadListener, Bundle extras);

    /**
     * Asynchronous: the answer arrives through ITMSelfUpdateListener.onUpdateInfoReceived.
     */
    public abstract void checkSelfUpdate();

    /**
     * With useYYB false, a finished checkSelfUpdate that found an update is needed;
     * TMAssistantSDKImpl returns -1 otherwise.
     */
    public abstract int startSelfUpdate(boolean useYYB);

    public abstract void startPreDownloadYYB(boolean isAutoInstall);

    public abstract void cancelYYBDownload();

    public abstract void checkYYBDownloaded();

    public abstract int checkYYBInstallState();

    public abstract void startYYBInstallIfDownloaded();

    public abstract void onActivityResume();

    public abstract void switchLog(boolean enableLog);

    public abstract void switchEnvironment(int runTimeEnvironment);

    public abstract void destroy();

    /**
     * Raw list of TMAppUpdateInfo, filled in place; the result comes through
     * ITMAppUpdateListener.onCheckAppUpdateFinished.
     */
    public abstract void checkAppUpdate(ArrayList updateList);

    public abstract void startAppUpdate(ArrayList infoList);

    /**
     * Raw list of package name Strings rather than infos; each package is checked before any
     * download starts.
     */
    public abstract void startAppUpdateByPkg(ArrayList infoList);

    public abstract void pauseAppUpdate(ArrayList infoList);

    public abstract TMAssistantDownloadTaskInfo getAppUpdateState(TMAppUpdateInfo appInfo);

    public abstract void registerAppUpdateListener(ITMAppUpdateListener listener);

    public abstract void unRegisterAppUpdateListener(ITMAppUpdateListener listener);

    public abstract void initDownloader(Context context);

    /**
     * The full form that the three overloads below fill in.
     */
    public abstract int startDownloadTask(String url, int priority, String fileName, String saveDir, Map headerMap, Bundle extras);

    /**
     * Priority 1 with no save dir and no headers; the next two overloads differ only in whether
     * they pass saveDir or headerMap.
     */
    public int startDownloadTask(String url, String fileName, Bundle extras) {
        return startDownloadTask(url, 1, fileName, null, null, extras);
    }

    public int startDownloadTask(String url, String fileName, String saveDir, Bundle extras) {
        return startDownloadTask(url, 1, fileName, saveDir, null, extras);
    }

    public int startDownloadTask(String url, String fileName, Map headerMap, Bundle extras) {
        return startDownloadTask(url, 1, fileName, null, headerMap, extras);
    }

    public abstract void pauseDownloadTask(String taskId);

    public abstract void cancelDownloadTask(String taskId);

    public abstract TMAssistantDownloadTaskInfo getDownloadTaskState(String taskId);

    public abstract boolean registerDownloadStateListener(IDownloadStateListener listener);

    public abstract boolean unRegisterDownloadTaskListener(IDownloadStateListener listener);

    public abstract void setDownloadSDKWifiOnly(boolean isWifiOnly);

    public abstract void setDownloadSDKMaxTaskNum(int maxTaskNum);

    public abstract boolean isAllDownloadFinished();

    public abstract int getDownloadServiceVersion();

    public abstract int initTMAssistantCallYYBApi(Context context);

    public abstract TMAssistantCallYYBTaskInfo getYYBDownloadTaskState(TMAssistantCallYYBParamStruct paramStruct);

    public abstract TMAssistantCallYYBTaskInfo getYYBDownloadTaskState(String taskId);

    public abstract boolean registerCallYYBListener(ITMAssistantCallBackListener listener);

    public abstract boolean unregisterCallYYBListener(ITMAssistantCallBackListener listener);

    public abstract void startToAppDetail(Context context, TMAssistantCallYYBParamStruct paramStruct, boolean autoDownload,
                                          boolean autoInstall, int flag3);

    public abstract void startToYYBDownloadTaskList(Context context, TMAssistantCallYYBParamStruct paramStruct,
                                                    boolean autoDownload, boolean autoInstall, int flag3);

    public abstract void startToWebView(Context context, String url);

    public abstract void startDownloadFileByYYB(String url, Map params);

    public abstract void pauseFileDownload(String url);

    public abstract boolean isYYBSupportFileDownload();

    public abstract boolean isYYBSupportInstallStateCallback();
}
