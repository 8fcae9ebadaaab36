/*
 * Implements the update SDK's calls over the downloader, SaveUpdateManager and the app store
 * client. All of these share one application context, which initSelfUpdate or initDownloader must
 * set before any check or download. A self-update check posts the game's package and version
 * through UpdateQuery, keeps the answer in updateInfo and posts it to the self-update listener.
 * startSelfUpdate then downloads updateInfo's URL, and apkListener maps the downloader's states,
 * installs the finished APK and posts the result. Updates of other packages run the same query
 * once per TMAppUpdateInfo, count the answers down, and download those with an update, with
 * appUpdates mapping each URL back to its info for appListener.
 */
package com.tencent.tmselfupdatesdk.entry;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.tmassistantbase.aidl.TMAssistantDownloadTaskInfo;
import com.tencent.tmassistantbase.common.ProtocolPackage;
import com.tencent.tmassistantbase.jce.AppUpdateRequest;
import com.tencent.tmassistantbase.jce.AppUpdateResponse;
import com.tencent.tmassistantbase.network.PostHttpRequest;
import com.tencent.tmassistantbase.util.ApkUtils;
import com.tencent.tmassistantbase.util.GlobalUtil;
import com.tencent.tmassistantbase.util.XLog;
import com.tencent.tmdownloader.sdkdownload.TMSDKDownload;
import com.tencent.tmdownloader.sdkdownload.downloadclient.TMAssistantDownloadConst;
import com.tencent.tmdownloader.yybdownload.ITMAssistantCallBackListener;
import com.tencent.tmdownloader.yybdownload.TMAssistantCallYYBParamStruct;
import com.tencent.tmdownloader.yybdownload.TMAssistantCallYYBTaskInfo;
import com.tencent.tmdownloader.yybdownload.TMYYBDownload;
import com.tencent.tmselfupdatesdk.IDownloadStateListener;
import com.tencent.tmselfupdatesdk.ITMAppUpdateListener;
import com.tencent.tmselfupdatesdk.ITMSelfUpdateListener;
import com.tencent.tmselfupdatesdk.TMAssistantSDK;
import com.tencent.tmselfupdatesdk.YYBDownloadListener;
import com.tencent.tmselfupdatesdk.model.TMAppUpdateInfo;
import com.tencent.tmselfupdatesdk.model.TMSelfUpdateUpdateInfo;
import com.tencent.tmselfupdatesdk.module.apkupdate.SaveUpdateManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The built-in implementation that TMAssistantSDKProxy calls by name when no patch serves a call.
 * Update checks ask the app store's server; downloads go to the downloader, app store calls to the
 * app store client.
 */
public class TMAssistantSDKImpl extends TMAssistantSDK {
    private static final String TAG = "TMAssistantSDKImpl";
    /**
     * MIME type given for APK downloads of the game and other packages; plain downloads pass null.
     */
    private static final String APK_MIME = "application/vnd.android.package-archive";
    /**
     * Separate client keys keep the three kinds of download apart: each key has its own registered
     * listeners, and a task's state must be looked up under the key that started it.
     */
    private static final String DOWNLOAD_CLIENT_KEY = "selfUpdateSDK_client_download";
    private static final String SELF_UPDATE_CLIENT_KEY = "selfUpdateSDK_client_selfupdate";
    private static final String APP_UPDATE_CLIENT_KEY = "selfUpdateSDK_client_appupdate";
    /**
     * Single shared implementation created by get().
     */
    private static TMAssistantSDKImpl instance;

    /**
     * Posts self-update callbacks onto the main thread; app update callbacks are not posted.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so the callbacks can iterate while listeners are added or removed;
     * addIfAbsent keeps one entry per listener.
     */
    private final CopyOnWriteArrayList<ITMAppUpdateListener> appUpdateListeners = new CopyOnWriteArrayList<>();
    /**
     * Download URL to the info that started it, filled by startAppUpdate; two infos with the same
     * URL share one entry, and the later one wins.
     */
    private final Map<String, TMAppUpdateInfo> appUpdates = new ConcurrentHashMap<>();
    /**
     * Application context, null until initSelfUpdate or initDownloader runs; queries, installs and
     * downloads all read it.
     */
    private Context context;
    /**
     * Set by initSelfUpdate and cleared by destroy; callbacks that find it null report nothing.
     */
    private ITMSelfUpdateListener selfUpdateListener;
    /**
     * Last answer of checkSelfUpdate; startSelfUpdate(false) reads its method and URL.
     */
    private TMSelfUpdateUpdateInfo updateInfo;

    /** The game's new APK: downloader states 2/4/5 reach the listener as 101/100/102. */
    private final IDownloadStateListener apkListener = new IDownloadStateListener() {
        @Override
        public void onDownloadProgressChanged(String url, final long receiveDataLen, final long totalDataLen) {
            // Read into a local so that a destroy() clearing the field cannot null it between the
            // check and the posted run.
            final ITMSelfUpdateListener listener = selfUpdateListener;
            if (listener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDownloadAppProgressChanged(receiveDataLen, totalDataLen);
                    }
                });
            }
        }

        @Override
        public void onDownloadStateChanged(String url, int state, final int errCode, final String errMsg) {
            // Any other downloader state maps to 0 and is dropped below; e.g. a
            // DOWNLOAD_SDK_STATE_DOWNLOADING callback becomes 101.
            final int appState = state == TMAssistantDownloadConst.DOWNLOAD_SDK_STATE_DOWNLOADING ? 101
                    : state == TMAssistantDownloadConst.DOWNLOAD_SDK_STATE_SUCCEED ? 100
                    : state == TMAssistantDownloadConst.DOWNLOAD_SDK_STATE_FAILED ? 102 : 0;
            final ITMSelfUpdateListener listener = selfUpdateListener;
            if (appState == 0 || listener == null) {
                return;
            }
            if (appState == 100) {
                // The saved path comes from the task state under the self-update key, and the
                // install starts on the callback thread before the 100 state is posted.
                ApkUtils.installApk(context, TMSDKDownload.get().getDownloadTaskStateInternal(SELF_UPDATE_CLIENT_KEY, url).mSavePath);
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDownloadAppStateChanged(appState, errCode, errMsg);
                }
            });
        }

        @Override
        public void onDownloadSDKServiceInvalid() {
        }
    };

    /** Downloads of other packages' updates; a finished one is offered for install. */
    private final IDownloadStateListener appListener = new IDownloadStateListener() {
        @Override
        public void onDownloadProgressChanged(String url, long receiveDataLen, long totalDataLen) {
            for (ITMAppUpdateListener l : appUpdateListeners) {
                // appUpdates.get gives null for a URL that startAppUpdate did not start; listeners
                // run on the downloader's callback thread.
                l.onAppUpdateProgressChanged(appUpdates.get(url), receiveDataLen, totalDataLen);
            }
        }

        @Override
        public void onDownloadStateChanged(String url, int state, int errCode, String errMsg) {
            // Unlike apkListener, states reach listeners unmapped; a succeeded download starts its
            // install before listeners hear of it.
            if (state == TMAssistantDownloadConst.DOWNLOAD_SDK_STATE_SUCCEED) {
                ApkUtils.installApk(context, TMSDKDownload.get().getDownloadTaskStateInternal(APP_UPDATE_CLIENT_KEY, url).mSavePath);
            }
            for (ITMAppUpdateListener l : appUpdateListeners) {
                l.onAppUpdateStateChanged(appUpdates.get(url), state, errCode, errMsg);
            }
        }

        @Override
        public void onDownloadSDKServiceInvalid() {
        }
    };

    /** Asks the app store's server whether a newer version of a package exists. */
    private abstract class UpdateQuery extends PostHttpRequest {
        /**
         * Builds the request from the package name and its installed version code, packs it with
         * ProtocolPackage and posts it; the reply comes back through onFinished.
         */
        void send(String packageName) {
            AppUpdateRequest request = new AppUpdateRequest();
            request.packageName = packageName;
            try {
                // For a package that is not installed the lookup throws; this is logged and the
                // request is sent without a version code set here.
                request.versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
            } catch (Exception e) {
                XLog.i(TAG, packageName + " not installed");
            }
            sendRequest(ProtocolPackage.buildPostData(ProtocolPackage.buildRequest(request)));
        }

        abstract void onAnswer(AppUpdateResponse response);

        @Override
        protected void onFinished(byte[] request, byte[] response, int errorCode) {
            AppUpdateResponse answer = null;
            if (errorCode == 0 && response != null && ProtocolPackage.unpackPackage(response) != null) {
                answer = (AppUpdateResponse) ProtocolPackage.unpageageJceResponse(
                        ProtocolPackage.unpackPackage(response).body, AppUpdateResponse.class);
            }
            XLog.i(TAG, "update answer errorCode=" + errorCode + " answer=" + answer);
            onAnswer(answer);
        }
    }

    /**
     * Lazy and synchronized, so concurrent first callers share one instance.
     */
    public static synchronized TMAssistantSDKImpl get() {
        if (instance == null) {
            instance = new TMAssistantSDKImpl();
        }
        return instance;
    }

    @Override
    public int initSelfUpdate(Context context, String yybchannelId, ITMSelfUpdateListener listener,
                              YYBDownloadListener yybDownloadListener, Bundle extras) {
        // Keeps the application context, so it outlives the activity that may have been passed in.
        this.context = context.getApplicationContext();
        GlobalUtil.getInstance().setContext(context);
        selfUpdateListener = listener;
        SaveUpdateManager manager = SaveUpdateManager.getInstance();
        // A null extras gives an empty scene; the channel id fills both of init's last two
        // arguments, and its result is returned unchanged.
        int result = manager.init(this.context, extras == null ? "" : extras.getString("scene", ""), yybchannelId, yybchannelId);
        // Both listeners are registered with the manager, so its app store flow reports to them.
        manager.registerListener(listener);
        manager.registerListener(yybDownloadListener);
        return result;
    }

    @Override
    public int initSelfUpdateDebug(Context applicationContext, String yybchannelId, ITMSelfUpdateListener listener,
                                   YYBDownloadListener yybDownloadListener, Bundle extras) {
        // Turns logging on globally and leaves it on; switchLog can turn it off again.
        XLog.enabled = true;
        return initSelfUpdate(applicationContext, yybchannelId, listener, yybDownloadListener, extras);
    }

    /** The answer reaches onUpdateInfoReceived on the main thread; a failed check has status 1. */
    @Override
    public void checkSelfUpdate() {
        // The query is for the game's own package, read from context at send time, so an init call
        // must come first.
        new UpdateQuery() {
            @Override
            void onAnswer(AppUpdateResponse response) {
                final TMSelfUpdateUpdateInfo info = new TMSelfUpdateUpdateInfo();
                // A failed query sets only status; on success status stays as constructed and the
                // answer's fields are copied over.
                if (response == null) {
                    info.status = 1;
                } else {
                    info.updateMethod = response.updateMethod;
                    info.newApkSize = response.apkSize;
                    info.patchSize = response.patchSize;
                    info.updateDownloadUrl = response.url;
                    info.versionname = response.versionName;
                    info.versioncode = response.versionCode;
                }
                // Stored before posting, so startSelfUpdate can see it even before the listener
                // runs.
                updateInfo = info;
                final ITMSelfUpdateListener listener = selfUpdateListener;
                if (listener != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onUpdateInfoReceived(info);
                        }
                    });
                }
            }
        }.send(context.getPackageName());
    }

    /** true: through the app store; false: downloads the new APK (-1 with no update to download). */
    @Override
    public int startSelfUpdate(boolean useYYB) {
        // The app store path needs no prior check; the direct path needs an update found by
        // checkSelfUpdate.
        if (useYYB) {
            return SaveUpdateManager.getInstance().startSaveUpdate();
        }
        // -1 when no check has answered yet or the answer gave updateMethod 0.
        if (updateInfo == null || updateInfo.updateMethod == 0) {
            return -1;
        }
        TMSDKDownload downloader = TMSDKDownload.get();
        // Init and listener registration repeat on every call, so apkListener hears tasks under
        // this key.
        downloader.initDownloaderInternal(context, SELF_UPDATE_CLIENT_KEY);
        downloader.registerDownloadStateListenerInternal(SELF_UPDATE_CLIENT_KEY, apkListener);
        // A start that reports the succeeded state at once is fed to apkListener by hand, so the
        // install and the 100 state still happen as if the downloader had called back.
        if (downloader.startDownloadTaskInternal(SELF_UPDATE_CLIENT_KEY, updateInfo.updateDownloadUrl, APK_MIME, null, null) == TMAssistantDownloadConst.DOWNLOAD_SDK_STATE_SUCCEED) {
            apkListener.onDownloadStateChanged(updateInfo.updateDownloadUrl, TMAssistantDownloadConst.DOWNLOAD_SDK_STATE_SUCCEED, 0, "");
        }
        // 0 means the download was asked for, not that it finished; later states come through
        // apkListener.
        return 0;
    }

    @Override
    public void startPreDownloadYYB(boolean isAutoInstall) {
        SaveUpdateManager.getInstance().startDownloadYYB(isAutoInstall);
    }

    @Override
    public void cancelYYBDownload() {
        SaveUpdateManager.getInstance().cancelYYBDownload();
    }

    @Override
    public void checkYYBDownloaded() {
        SaveUpdateManager.getInstance().checkYYBDownloaded();
    }

    @Override
    public int checkYYBInstallState() {
        return SaveUpdateManager.getInstance().checkYYBInstallState();
    }

    @Override
    public void startYYBInstallIfDownloaded() {
        SaveUpdateManager.getInstance().startYYBInstallIfDownloaded();
    }

    /** Once the app store is installed, the update that waited for it goes on there. */
    @Override
    public void onActivityResume() {
        if (SaveUpdateManager.getInstance().needJumpToYYB()) {
            SaveUpdateManager.getInstance().startSaveUpdate();
        }
    }

    @Override
    public void switchLog(boolean enableLog) {
        // Global flag shared with initSelfUpdateDebug; the last call wins.
        XLog.enabled = enableLog;
    }

    /** The app store stand-in has one environment. */
    @Override
    public void switchEnvironment(int runTimeEnvironment) {
        XLog.i(TAG, "switchEnvironment " + runTimeEnvironment);
    }

    @Override
    public void destroy() {
        // Releases the self-update side; a callback already under way then finds
        // selfUpdateListener null and reports nothing.
        SaveUpdateManager.getInstance().destroy();
        TMSDKDownload.get().unRegisterDownloadStateListenerInternal(SELF_UPDATE_CLIENT_KEY, apkListener);
        selfUpdateListener = null;
    }

    /** Fills each TMAppUpdateInfo (by its packageName) with the newer version, then tells the listeners. */
    @Override
    public void checkAppUpdate(final ArrayList updateList) {
        // Elements must be TMAppUpdateInfo, or the cast in checkApps' loop throws.
        checkApps(updateList, new Runnable() {
            @Override
            public void run() {
                // Listeners get the same list object, now filled in place by checkApps.
                for (ITMAppUpdateListener l : appUpdateListeners) {
                    l.onCheckAppUpdateFinished(updateList);
                }
            }
        });
    }

    private void checkApps(ArrayList<TMAppUpdateInfo> infoList, final Runnable then) {
        // Counts the outstanding answers; then runs once, on the thread that delivers the last
        // answer, in any order. E.g. with three infos the count goes 3, 2, 1, 0, and then runs
        // after the third reply.
        final AtomicInteger left = new AtomicInteger(infoList.size());
        for (final TMAppUpdateInfo info : infoList) {
            new UpdateQuery() {
                @Override
                void onAnswer(AppUpdateResponse response) {
                    // A failed query leaves its info as it was but still counts down, so one
                    // failure does not hold up the others.
                    if (response != null) {
                        info.updateMethod = response.updateMethod;
                        info.newVersionCode = response.versionCode;
                        info.newVersionName = response.versionName;
                        info.newApkSize = response.apkSize;
                        info.url = response.url;
                    }
                    if (left.decrementAndGet() == 0) {
                        then.run();
                    }
                }
            }.send(info.packageName);
        }
    }

    /** Downloads the updates of checked TMAppUpdateInfos. */
    @Override
    public void startAppUpdate(ArrayList infoList) {
        TMSDKDownload downloader = TMSDKDownload.get();
        downloader.initDownloaderInternal(context, APP_UPDATE_CLIENT_KEY);
        downloader.registerDownloadStateListenerInternal(APP_UPDATE_CLIENT_KEY, appListener);
        for (Object o : infoList) {
            TMAppUpdateInfo info = (TMAppUpdateInfo) o;
            // Only infos whose check found an update are downloaded; updateMethod 0 means none.
            if (info.updateMethod != 0) {
                // Mapped by URL before the start, so callbacks that arrive at once can find the
                // info.
                appUpdates.put(info.url, info);
                downloader.startDownloadTaskInternal(APP_UPDATE_CLIENT_KEY, info.url, APK_MIME, null, null);
            }
        }
    }

    /** Checks and then updates the packages named in the list. */
    @Override
    public void startAppUpdateByPkg(ArrayList infoList) {
        // Elements must be package name Strings; new infos are built, so the caller's list is not
        // changed.
        final ArrayList<TMAppUpdateInfo> infos = new ArrayList<>();
        for (Object packageName : infoList) {
            TMAppUpdateInfo info = new TMAppUpdateInfo();
            info.packageName = (String) packageName;
            infos.add(info);
        }
        // Downloads start only after every check has answered.
        checkApps(infos, new Runnable() {
            @Override
            public void run() {
                startAppUpdate(infos);
            }
        });
    }

    @Override
    public void pauseAppUpdate(ArrayList infoList) {
        for (Object o : infoList) {
            // Tasks are keyed by each info's url under the app update key.
            TMSDKDownload.get().pauseDownloadTaskInternal(APP_UPDATE_CLIENT_KEY, ((TMAppUpdateInfo) o).url);
        }
    }

    @Override
    public TMAssistantDownloadTaskInfo getAppUpdateState(TMAppUpdateInfo appInfo) {
        // An info whose url was never filled gets null without asking the downloader.
        return appInfo.url == null ? null : TMSDKDownload.get().getDownloadTaskStateInternal(APP_UPDATE_CLIENT_KEY, appInfo.url);
    }

    @Override
    public void registerAppUpdateListener(ITMAppUpdateListener listener) {
        appUpdateListeners.addIfAbsent(listener);
    }

    @Override
    public void unRegisterAppUpdateListener(ITMAppUpdateListener listener) {
        appUpdateListeners.remove(listener);
    }

    @Override
    public void initDownloader(Context context) {
        // Also sets the shared context, so this call alone is enough before checkAppUpdate.
        this.context = context.getApplicationContext();
        TMSDKDownload.get().initDownloaderInternal(context, DOWNLOAD_CLIENT_KEY);
    }

    /** The task id is the URL; a file name with a save dir lands in that dir. */
    @Override
    public int startDownloadTask(String url, int priority, String fileName, String saveDir, Map headerMap, Bundle extras) {
        // E.g. saveDir "dir" and fileName "a.apk" become "dir/a.apk"; a saveDir without a fileName
        // is dropped.
        if (saveDir != null && fileName != null) {
            fileName = new File(saveDir, fileName).getPath();
        }
        // No MIME type is given, and the downloader's result code is returned as is.
        return TMSDKDownload.get().startDownloadTaskInternal(DOWNLOAD_CLIENT_KEY, url, priority, null, fileName, headerMap, extras);
    }

    @Override
    public void pauseDownloadTask(String taskId) {
        TMSDKDownload.get().pauseDownloadTaskInternal(DOWNLOAD_CLIENT_KEY, taskId);
    }

    @Override
    public void cancelDownloadTask(String taskId) {
        TMSDKDownload.get().cancelDownloadTaskInternal(DOWNLOAD_CLIENT_KEY, taskId);
    }

    @Override
    public TMAssistantDownloadTaskInfo getDownloadTaskState(String taskId) {
        return TMSDKDownload.get().getDownloadTaskStateInternal(DOWNLOAD_CLIENT_KEY, taskId);
    }

    @Override
    public boolean registerDownloadStateListener(IDownloadStateListener listener) {
        return TMSDKDownload.get().registerDownloadStateListenerInternal(DOWNLOAD_CLIENT_KEY, listener);
    }

    @Override
    public boolean unRegisterDownloadTaskListener(IDownloadStateListener listener) {
        return TMSDKDownload.get().unRegisterDownloadStateListenerInternal(DOWNLOAD_CLIENT_KEY, listener);
    }

    @Override
    public void setDownloadSDKWifiOnly(boolean isWifiOnly) {
        TMSDKDownload.get().setWifiOnlyInternal(isWifiOnly);
    }

    @Override
    public void setDownloadSDKMaxTaskNum(int maxTaskNum) {
        TMSDKDownload.get().setMaxTaskNumInternal(maxTaskNum);
    }

    @Override
    public boolean isAllDownloadFinished() {
        return TMSDKDownload.get().isAllDownloadFinishedInternal();
    }

    @Override
    public int getDownloadServiceVersion() {
        return TMSDKDownload.get().getServiceVersionInternal();
    }

    @Override
    public int initTMAssistantCallYYBApi(Context context) {
        return TMYYBDownload.get().initTMAssistantCallYYBApiV1(context);
    }

    @Override
    public TMAssistantCallYYBTaskInfo getYYBDownloadTaskState(TMAssistantCallYYBParamStruct paramStruct) {
        return TMYYBDownload.get().getTaskStateV1(paramStruct);
    }

    @Override
    public TMAssistantCallYYBTaskInfo getYYBDownloadTaskState(String taskId) {
        return TMYYBDownload.get().getTaskStateV1(taskId);
    }

    @Override
    public boolean registerCallYYBListener(ITMAssistantCallBackListener listener) {
        return TMYYBDownload.get().registerListener(listener);
    }

    @Override
    public boolean unregisterCallYYBListener(ITMAssistantCallBackListener listener) {
        return TMYYBDownload.get().unregisterListener(listener);
    }

    @Override
    public void startToAppDetail(Context context, TMAssistantCallYYBParamStruct paramStruct, boolean autoDownload, boolean autoInstall, int flag3) {
        TMYYBDownload.get().startToAppDetailV1(context, paramStruct, autoDownload, autoInstall);
    }

    @Override
    public void startToYYBDownloadTaskList(Context context, TMAssistantCallYYBParamStruct paramStruct, boolean autoDownload,
                                           boolean autoInstall, int flag3) {
        TMYYBDownload.get().startToDownloadTaskListV1(context);
    }

    @Override
    public void startToWebView(Context context, String url) {
        TMYYBDownload.get().startToWebViewV1(context, url);
    }

    @Override
    public void startDownloadFileByYYB(String url, Map params) {
        TMYYBDownload.get().startDownloadFileV1(url, params);
    }

    @Override
    public void pauseFileDownload(String url) {
        TMYYBDownload.get().pauseFileDownloadV1(url);
    }

    @Override
    public boolean isYYBSupportFileDownload() {
        // Both support checks test the same installed-client result, where 0 means yes.
        return TMYYBDownload.get().checkQQDownloaderInstalledV1() == 0;
    }

    @Override
    public boolean isYYBSupportInstallStateCallback() {
        return TMYYBDownload.get().checkQQDownloaderInstalledV1() == 0;
    }
}
