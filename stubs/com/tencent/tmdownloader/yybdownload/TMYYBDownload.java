// Stand-in for the app store client: answers from the packages installed on the device, opens the app
// store app's pages by intent, and runs the file downloads it is asked for with the downloader stub.
package com.tencent.tmdownloader.yybdownload;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.tmassistantbase.aidl.TMAssistantDownloadTaskInfo;
import com.tencent.tmassistantbase.module.entry.internal.IYYBDownloadInternalInterface;
import com.tencent.tmdownloader.sdkdownload.TMSDKDownload;
import com.tencent.tmselfupdatesdk.IDownloadStateListener;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class TMYYBDownload implements IYYBDownloadInternalInterface, IDownloadStateListener {
    public static final String APP_STORE_PACKAGE = "com.tencent.android.qqdownloader";
    private static final String CLIENT_KEY = "yyb_file_download";
    private static final TMYYBDownload instance = new TMYYBDownload();
    private final CopyOnWriteArrayList<ITMAssistantCallBackListener> listeners = new CopyOnWriteArrayList<>();
    private final Set<String> pendingDetails = new HashSet<>();
    private final Map<String, TMAssistantCallYYBParamStruct> fileTasks = new ConcurrentHashMap<>();
    private Context context;

    public static TMYYBDownload get() {
        return instance;
    }

    @Override
    public int initTMAssistantCallYYBApiV1(Context context) {
        this.context = context.getApplicationContext();
        return 0;
    }

    @Override
    public boolean registerListener(ITMAssistantCallBackListener listener) {
        return listeners.addIfAbsent(listener);
    }

    @Override
    public boolean unregisterListener(ITMAssistantCallBackListener listener) {
        return listeners.remove(listener);
    }

    @Override
    public void destroyQQDownloaderOpenSDK() {
        listeners.clear();
    }

    /** 0 when the app store app is installed, 1 when it is not. */
    @Override
    public int checkQQDownloaderInstalledV1() {
        try {
            context.getPackageManager().getPackageInfo(APP_STORE_PACKAGE, 0);
            return 0;
        } catch (Exception e) {
            return 1;
        }
    }

    /** An app page asked for while the app store was missing is still to be opened. */
    @Override
    public synchronized boolean isDuanCengActionExist(String packageName) {
        return pendingDetails.contains(packageName);
    }

    @Override
    public synchronized void startToAppDetailV1(Context context, TMAssistantCallYYBParamStruct param, boolean autoDownload, boolean autoInstall) {
        pendingDetails.remove(param.taskPackageName);
        open(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + param.taskPackageName)));
    }

    @Override
    public synchronized void addDownloadTaskFromAppDetailV1(TMAssistantCallYYBParamStruct param, boolean autoDownload, boolean autoInstall) {
        pendingDetails.add(param.taskPackageName);
    }

    @Override
    public void startToDownloadTaskListV1(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(APP_STORE_PACKAGE);
        if (intent != null) {
            open(context, intent);
        }
    }

    @Override
    public void startToWebViewV1(Context context, String url) {
        open(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private static void open(Context context, Intent intent) {
        intent.setPackage(APP_STORE_PACKAGE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The params map may name the task (SNGAppId, taskPackageName, channelId, via). */
    @Override
    public void startDownloadFileV1(String url, Map params) {
        if (checkQQDownloaderInstalledV1() != 0) {
            for (ITMAssistantCallBackListener l : listeners) {
                l.OnQQDownloaderInvalid();
            }
            return;
        }
        TMAssistantCallYYBParamStruct param = new TMAssistantCallYYBParamStruct();
        if (params != null) {
            param.SNGAppId = (String) params.get("SNGAppId");
            param.taskPackageName = (String) params.get("taskPackageName");
            param.channelId = (String) params.get("channelId");
            param.via = (String) params.get("via");
        }
        fileTasks.put(url, param);
        TMSDKDownload.get().initDownloaderInternal(context, CLIENT_KEY);
        TMSDKDownload.get().registerDownloadStateListenerInternal(CLIENT_KEY, this);
        TMSDKDownload.get().startDownloadTaskInternal(CLIENT_KEY, url, null, null, null);
    }

    @Override
    public void pauseFileDownloadV1(String url) {
        TMSDKDownload.get().pauseDownloadTaskInternal(CLIENT_KEY, url);
    }

    @Override
    public TMAssistantCallYYBTaskInfo getTaskStateV1(String url) {
        TMAssistantDownloadTaskInfo info = TMSDKDownload.get().getDownloadTaskStateInternal(CLIENT_KEY, url);
        return info == null ? null : new TMAssistantCallYYBTaskInfo(url, info.mState, info.mReceiveDataLen, info.mTotalDataLen);
    }

    @Override
    public TMAssistantCallYYBTaskInfo getTaskStateV1(TMAssistantCallYYBParamStruct param) {
        for (Map.Entry<String, TMAssistantCallYYBParamStruct> e : fileTasks.entrySet()) {
            if (param.taskPackageName != null && param.taskPackageName.equals(e.getValue().taskPackageName)) {
                return getTaskStateV1(e.getKey());
            }
        }
        return null;
    }

    @Override
    public void onDownloadProgressChanged(String url, long receiveDataLen, long totalDataLen) {
        for (ITMAssistantCallBackListener l : listeners) {
            l.OnDownloadTaskProgressChanged(fileTasks.get(url), receiveDataLen, totalDataLen);
        }
    }

    @Override
    public void onDownloadStateChanged(String url, int state, int errCode, String errMsg) {
        for (ITMAssistantCallBackListener l : listeners) {
            l.OnDownloadTaskStateChanged(fileTasks.get(url), state, errCode, errMsg);
        }
    }

    @Override
    public void onDownloadSDKServiceInvalid() {
    }
}
