/*
 * Runs a singleton that updates the host app through YYB. When YYB is reported installed, it opens
 * YYB's detail view for the host. Otherwise it adds a task through YYB's download interface,
 * downloads the YYB APK with a download client loaded by reflection, and installs the APK once the
 * download succeeds. Download progress, state changes and package-added events arrive at anonymous
 * callback objects held in fields, and each one is passed to the weakly held listeners in
 * mWeakListenerArrayList, filtered by listener interface. init must run first, since it sets the
 * context, scene, channel ids and YYB download URL that the rest of the class reads; destroy
 * undoes its observer and listener registration.
 */
package com.tencent.tmselfupdatesdk.module.apkupdate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.tmassistantbase.aidl.TMAssistantDownloadTaskInfo;
import com.tencent.tmassistantbase.common.PackageInstallReceiver;
import com.tencent.tmassistantbase.module.entry.internal.ISDKDownloadInternalInterface;
import com.tencent.tmassistantbase.module.entry.internal.IYYBDownloadInternalInterface;
import com.tencent.tmassistantbase.st.beacon.BeaconReportManager;
import com.tencent.tmassistantbase.util.ApkUtils;
import com.tencent.tmassistantbase.util.GlobalUtil;
import com.tencent.tmassistantbase.util.HandlerUtils;
import com.tencent.tmassistantbase.util.TMLog;
import com.tencent.tmassistantbase.util.XLog;
import com.tencent.tmdownloader.sdkdownload.downloadclient.TMAssistantDownloadConst;
import com.tencent.tmdownloader.yybdownload.ITMAssistantCallBackListener;
import com.tencent.tmdownloader.yybdownload.TMAssistantCallYYBParamStruct;
import com.tencent.tmselfupdatesdk.IDownloadStateListener;
import com.tencent.tmselfupdatesdk.ITMSelfUpdateListener;
import com.tencent.tmselfupdatesdk.SelfUpdateReportUtil;
import com.tencent.tmselfupdatesdk.TMAssistantSDK;
import com.tencent.tmselfupdatesdk.YYBDownloadListener;
import com.tencent.tmselfupdatesdk.util.BeaconReport;
import com.tencent.tmselfupdatesdk.util.Reflect;
import com.tencent.tmselfupdatesdk.util.ReflectException;
import com.tencent.ysdk.shell.UpdateSdkBuild;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class SaveUpdateManager
{
  /**
   * Client key for patch and plain-file downloads; getPatchClient registers under it and
   * downloadNormalFile starts tasks under it.
   */
  private static final String PATCH_DOWNLOAD_CLIENT_KEY = "patch_download_client";
  /**
   * Created lazily by getInstance and never reset, so every caller shares one manager.
   */
  private static SaveUpdateManager instance;
  /**
   * Suffix for the via download parameter; with mScene "abc", startDownloadYYB sends
   * "abc.wifipredownload".
   */
  private static final String PREDOWNLOAD_SCENE = "wifipredownload";
  private static final String TAG = "TMSelfUpdate_SaveUpdateManager";
  private static final String YYB_APPID = "5848";
  /**
   * Client key for the YYB APK download; getClient registers mDownloadYYBCallback under it, and
   * install, cancel and check look up the task by this key together with mYybDownloadUrl.
   */
  private static final String YYB_UPDATE_CLIENT_KEY = "selfUpdateSDK_client_yybupdate";
  private Context mContext;
  /**
   * Copied into each call param by startSaveUpdateToWhere; it stays empty unless setCutEocdMd5 is
   * called before the update starts.
   */
  protected String mCutEocdMd5 = "";
  private String mHostChannelId = "";
  /**
   * Bound to the default handler's looper, so posted runnables run one after another on that
   * looper's thread, not on the caller's.
   */
  private Handler mHandler;
  /**
   * Registered with the YYB download interface in init and removed in destroy; it forwards the
   * host app's progress and state to ITMSelfUpdateListener instances only.
   */
  private ITMAssistantCallBackListener mOpenSDKYYBStateListener = new ITMAssistantCallBackListener()
  {
    public void OnDownloadTaskProgressChanged(TMAssistantCallYYBParamStruct param, long receiveDataLen, long totalDataLen)
    {
      TMLog.i(TAG, "OnDownloadTaskProgressChanged enter");
      TMLog.i(TAG, "receiveDataLen: " + receiveDataLen + "; totalDataLen: " + totalDataLen);
      Iterator iterator = SaveUpdateManager.this.mWeakListenerArrayList.iterator();
      while (true)
      {
        if (!iterator.hasNext())
        {
          TMLog.i(TAG, "OnDownloadTaskProgressChanged exit");
          return;
        }
        // A collected listener yields null and is skipped, but its entry stays in the list until
        // registerListener drains the reference queue.
        Object listener = ((WeakReference)iterator.next()).get();
        if (listener == null)
          TMLog.i(TAG, "listener = null");
        else if ((listener instanceof ITMSelfUpdateListener))
          ((ITMSelfUpdateListener)listener).onDownloadAppProgressChanged(receiveDataLen, totalDataLen);
      }
    }

    public void OnDownloadTaskStateChanged(TMAssistantCallYYBParamStruct param, int state, int errorCode, String errorMsg)
    {
      // A null param skips the fan-out; otherwise the flag is cleared first, so needJumpToYYB
      // returns false after any host-app state change.
      if (param != null)
      {
        SaveUpdateManager.this.isFromStartUpdate = false;
        TMLog.i(TAG, "mOpenSDKYYBStateListener;isFromStartUpdate:" + SaveUpdateManager.this.isFromStartUpdate);
        try
        {
          // A throw from a listener or from reporting ends this fan-out early, skipping the
          // remaining listeners and reportUpdateState, and is printed instead of reaching the
          // caller.
          SaveUpdateManager.this.onAppStateChanged(state, errorCode, errorMsg);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
      TMLog.i(TAG, "exit");
    }

    public void OnQQDownloaderInvalid()
    {
      TMLog.i(TAG, "enter && exit");
    }

    public void OnServiceFree()
    {
      TMLog.i(TAG, "enter && exit");
    }

    public void onTaskInstallStateChanged(TMAssistantCallYYBParamStruct param, int state)
    {
    }
  };
  /**
   * Scene from init; it becomes param.via on the installed path and the prefix of the via
   * parameter for the YYB download.
   */
  protected String mScene = "";
  protected String mYybChannelId = "";
  /**
   * Built in init from mYybChannelId; together with YYB_UPDATE_CLIENT_KEY it identifies the YYB
   * download task in every client call.
   */
  private String mYybDownloadUrl = "";
  /**
   * Cached separately from sdkDownloadInstance, so patch downloads register their own listener
   * under their own key.
   */
  private ISDKDownloadInternalInterface patchDownloadInstance;
  private ISDKDownloadInternalInterface sdkDownloadInstance;

  /**
   * Both set only by registerInstallListener; the receiver listens for package additions and the
   * checker runs the timeout fallback.
   */
  private BroadcastReceiver mInstallReceiver = null;
  private TimerCheck mInstallChecker = null;
  /**
   * Set true only when the install timeout finds YYB still absent.
   */
  private boolean hasError = false;
  /**
   * installYYB sets this false; the package-added observer reports NormalInstallSuccess only while
   * it is false.
   */
  private boolean isSuperInstall = false;
  /**
   * The difference endInstallTime minus startInstallTime is reported as the install duration in
   * SupperInstallSuccess.
   */
  private long startInstallTime = 0L;
  private long endInstallTime = 0L;
  /**
   * startDownloadYYB copies isAutoInstall here; when false, a successful YYB download is reported
   * but not installed.
   */
  private boolean mDownloadYYBInstallSwitch = true;
  /**
   * Set true only in startSaveUpdate's not-installed branch and cleared by host state changes or
   * by opening the detail view; needJumpToYYB requires it.
   */
  private boolean isFromStartUpdate = false;
  /**
   * Registered under YYB_UPDATE_CLIENT_KEY each time getClient runs; it receives progress and
   * state for the YYB APK download.
   */
  private IDownloadStateListener mDownloadYYBCallback = new IDownloadStateListener()
  {
	  public void onDownloadProgressChanged(String url, long receiveDataLen, long totalDataLen) {
          TMLog.i(TAG, "onDownloadProgressChanged enter");
          TMLog.i(TAG, "client: " + ";" + " url: " + url + "; receiveDataLen: " + receiveDataLen + "; totalDataLen: " + totalDataLen);
          Iterator iterator = SaveUpdateManager.this.mWeakListenerArrayList.iterator();
          while (true) {
              if (!iterator.hasNext()) {
                  TMLog.i(TAG, "onDownloadProgressChanged exit");
                  return;
              }
              Object listener = ((WeakReference) iterator.next()).get();
              if (listener == null)
                  TMLog.i(TAG, "listener = null");
              else if ((listener instanceof YYBDownloadListener))
                  ((YYBDownloadListener) listener).onDownloadYYBProgressChanged(url, receiveDataLen, totalDataLen);
          }
      }

	 public void onDownloadSDKServiceInvalid() {
          TMLog.i(TAG, "enter && exit");
          BeaconReportManager.getInstance().report("b_self_update_sdk_download_client_invalid");
      }

	public void onDownloadStateChanged(String url, int state, int errCode, String errMsg) {
          TMLog.i(TAG, "onDownloadStateChanged enter");
          TMLog.i(TAG, "clientKey: " + "" + ",state:" + state + ",url:" + url);
          // Listeners are told of the new state before the install logic runs, so on success they
          // see the download state before installYYB sends state 11.
          onYYBStateChanged(url, state, errCode, errMsg);
          // Success reports step 4 code 301; the install runs only if the switch set by
          // startDownloadYYB allows it.
          if(state == TMAssistantDownloadConst.DOWNLOAD_SDK_STATE_SUCCEED){
              Log.i(TAG,"应用宝下载成功，进入安装逻辑");
              SelfUpdateReportUtil.yybDownloadReport(4,301,"com.tencent.android.qqdownloader");
              if(mDownloadYYBInstallSwitch){
                  installYYB();
              }else{
                  Log.i("xiaolan","安装开关未打开，需要先打开");
              }
          }else if (state == TMAssistantDownloadConst.DOWNLOAD_SDK_STATE_FAILED){
                  BeaconReportManager.getInstance().report("b_self_update_sdk_yyb_download_result",
                          false, new String[]{String.valueOf(errCode), errMsg});
                  TMLog.i(TAG, "test0629 yybDownload failed arg2=" + state);
                  SelfUpdateReportUtil.yybDownloadReport(6,401,"com.tencent.android.qqdownloader");
          }
          TMLog.i(TAG, "onDownloadStateChanged exit");
      }
  };
  /**
   * Weak references in mWeakListenerArrayList are enqueued here once their listeners are
   * collected, so registerListener can drop them.
   */
  private ReferenceQueue mListenerQueue = new ReferenceQueue();
  private ArrayList mWeakListenerArrayList = new ArrayList();
  /**
   * Added in init; for action 1 with the YYB package it sends state 12 to listeners, then reports
   * install success three seconds later.
   */
  private PackageInstallReceiver.IPackageInstallObserver mPackageInstallListener = new PackageInstallReceiver.IPackageInstallObserver()
  {
    public void onPackageChanged(String packageName, int packageAction)
    {
      TMLog.i(TAG, "onPackageChanged enter");
      if (packageAction == 1)
      {
        TMLog.i(TAG, "packageAction == PackageInstallReceiver.PACKAGE_ADDED");
        if (packageName.equals("com.tencent.android.qqdownloader"))
        {
          SaveUpdateManager.this.onYYBStateChanged(SaveUpdateManager.this.mYybDownloadUrl, 12, 0, "");
          // new Handler() binds to the current thread's Looper, so this callback must arrive on a
          // thread that has one, or the constructor throws.
          new Handler().postDelayed(new Runnable()
          {
            public void run()
            {
              SelfUpdateReportUtil.yybInstallReport(5);

              // NormalInstallSuccess is sent only for a non-super install, while AllInstallSuccess
              // is sent in both cases.
              if (!SaveUpdateManager.this.isSuperInstall)
                 BeaconReport.report("NormalInstallSuccess", true, new String[] { String.valueOf(UpdateSdkBuild.BUILD_NO), UpdateSdkBuild.VERSION_NAME });
              BeaconReport.report("AllInstallSuccess", true, new String[] { String.valueOf(UpdateSdkBuild.BUILD_NO), UpdateSdkBuild.VERSION_NAME });
            }
          }, 3000L);
        }
      }
      TMLog.i(TAG, "onPackageChanged exit");
    }
  };

  /**
   * Private, so getInstance is the only way to create the manager.
   */
  private SaveUpdateManager()
  {
    this.mHandler = new Handler(HandlerUtils.getDefaulHandler().getLooper());
  }

  /**
   * Returns true only when ApkUtils.isVivo() holds and the queried store package has versionCode
   * above 532 (533 gives true, 532 gives false). A missing package makes getPackageInfo throw; the
   * throw is reported as NoAppStore and the method falls through to false.
   */
  private static boolean canUseSuperInstall()
  {
    BeaconReport.report("InstallYYB_Start", true, new String[] { UpdateSdkBuild.VERSION_NAME, String.valueOf(UpdateSdkBuild.BUILD_NO) });
    if (ApkUtils.isVivo())
    {
      BeaconReport.report("InstallYYB_IsViVo", true, new String[] { UpdateSdkBuild.VERSION_NAME, String.valueOf(UpdateSdkBuild.BUILD_NO) });
      try
      {
        PackageInfo appStoreInfo = GlobalUtil.getInstance().getContext().getPackageManager().getPackageInfo("com.bbk.appstore", 0);
        if (appStoreInfo != null)
        {
          if (appStoreInfo.versionCode > 532)
          {
            BeaconReport.report("InstallYYB_Satisfy", true, new String[] { UpdateSdkBuild.VERSION_NAME, String.valueOf(UpdateSdkBuild.BUILD_NO), String.valueOf(appStoreInfo.versionCode) });
            return true;
          }
          BeaconReport.report("InstallYYB_AppStoreVersionLow", true, new String[] { UpdateSdkBuild.VERSION_NAME, String.valueOf(UpdateSdkBuild.BUILD_NO) });
          return false;
        }
      }
      catch (Throwable t)
      {
        BeaconReport.report("InstallYYB_NoAppStore", true, new String[] { UpdateSdkBuild.VERSION_NAME, String.valueOf(UpdateSdkBuild.BUILD_NO) });
      }
    }
    return false;
  }

  /**
   * Stamps the scene into param.via and hands off to startSaveUpdateToWhere; param must be
   * non-null, and the result is always 0.
   */
  private int doSaveUpdateOnYYBInstalled(TMAssistantCallYYBParamStruct param, int yybInstallState)
  {
    SelfUpdateReportUtil.updateReport(3,202,0);
    param.via = this.mScene;
    TMLog.i(TAG, "param: (param.SNGAppId = " + param.SNGAppId + "; " + "param.taskPackageName = " + param.taskPackageName + "; " + "param.channelId = " + param.channelId + "; " + "param.via = " + param.via + ")");
    startSaveUpdateToWhere(this.mContext, param, yybInstallState);
    TMLog.i(TAG, "returnValue: 0");
    TMLog.i(TAG, "exit");
    return 0;
  }

  /**
   * Lazily obtains the download instance by reflection, then calls init and registers the callback
   * on every call, including cached ones. If reflection fails, it returns null, and callers that
   * dereference it rely on their own catch blocks.
   */
  private ISDKDownloadInternalInterface getClient()
  {
    TMLog.i(TAG, "getClient enter");
    if(sdkDownloadInstance==null){
        try {
            sdkDownloadInstance = ((ISDKDownloadInternalInterface)Reflect.on("com.tencent.tmdownloader.sdkdownload.TMSDKDownload").call("get").get());
        } catch (ReflectException e) {
            Log.e("TMAssistantSDK", "使用应用宝下载模块未加载，请使用包含此模块的SDK！CommonUpdateManager init..");
        }
    }
    if(sdkDownloadInstance!=null){
        sdkDownloadInstance.initDownloaderInternal(GlobalUtil.getInstance().getContext(),YYB_UPDATE_CLIENT_KEY);
        sdkDownloadInstance.registerDownloadStateListenerInternal(YYB_UPDATE_CLIENT_KEY,mDownloadYYBCallback);
    }
    TMLog.i(TAG, "getClient exit");
    return sdkDownloadInstance;
  }

  /**
   * Synchronized, so concurrent first calls still produce a single instance.
   */
  public static synchronized SaveUpdateManager getInstance()
  {
    try
    {
      if (instance == null)
        instance = new SaveUpdateManager();
      return instance;
    }
    finally
    {
    }
  }

  /**
   * Looks up the YYB task by key and URL. With a non-empty save path it sends state 11 to
   * listeners, then installs the file only if its parsed package name is the YYB package. A null
   * client or a failed lookup leaves taskInfo null, so nothing happens.
   */
  private void installYYB()
  {
      Log.i(TAG, "installYYB begin");
      TMAssistantDownloadTaskInfo taskInfo = null;
      try {
          taskInfo = getClient().getDownloadTaskStateInternal(YYB_UPDATE_CLIENT_KEY, this.mYybDownloadUrl);
      } catch (Exception e) {
          e.printStackTrace();
      }
      if (taskInfo != null) {
          String apkPath = taskInfo.mSavePath;
          TMLog.i(TAG, "yyb apk has yet exists：" + "url:" + this.mYybDownloadUrl + ";  yybpath:" + apkPath);
          //判断是否为应用宝 安装应用宝
          if(!TextUtils.isEmpty(apkPath)){
              onYYBStateChanged(this.mYybDownloadUrl, 11, 0, "");
              if ("com.tencent.android.qqdownloader".equals(ApkUtils.getApkPackageName(this.mContext, apkPath))) {

                  SelfUpdateReportUtil.report(9,String.valueOf(109),"com.tencent.android.qqdownloader");

                  BeaconReport.report("AllInstallStart", true, new String[]{String.valueOf(UpdateSdkBuild.BUILD_NO), UpdateSdkBuild.VERSION_NAME});
                  this.isSuperInstall = false;
                  BeaconReport.report("NormalInstallStart", true, new String[]{String.valueOf(UpdateSdkBuild.BUILD_NO), UpdateSdkBuild.VERSION_NAME});
                  ApkUtils.installApk(this.mContext, apkPath);
              }
              TMLog.i(TAG, "isFromStartUpdate;startUpdate():" + this.isFromStartUpdate);
          }
      }
  }

  /**
   * Asks PackageManager directly instead of the YYB interface; a missing package throws, which is
   * caught and yields false.
   */
  private boolean isYYBInstallSuccess()
  {
    try
    {
      if (GlobalUtil.getInstance().getContext().getPackageManager().getPackageInfo("com.tencent.android.qqdownloader", 0) != null)
      {
        return true;
      }
    }
    catch (Throwable t)
    {
      t.printStackTrace();
    }
    return false;
  }

  /**
   * Uses the same rule as startSaveUpdate: a result of 0 from checkQQDownloaderInstalledV1 means
   * installed.
   */
  private boolean isYYBInstalled() {
      int installState = ((IYYBDownloadInternalInterface) Reflect.on("com.tencent.tmdownloader.yybdownload.TMYYBDownload").call("get").get()).checkQQDownloaderInstalledV1();
      if (installState == 0)
          return true;
      return false;
  }

  /**
   * Reports the stored task to each YYBDownloadListener; a null taskInfo is sent as state -1 with
   * both lengths -1.
   */
  private void onCheckYYBDownloaded(TMAssistantDownloadTaskInfo taskInfo)
  {
    TMLog.i(TAG, "onCheckYYBDownloaded taskInfo:" + taskInfo);
    Iterator iterator = this.mWeakListenerArrayList.iterator();
    while (true)
    {
      if (!iterator.hasNext())
        return;
      Object listener = ((WeakReference)iterator.next()).get();
      if (listener == null)
      {
        TMLog.i(TAG, "listener == null");
      }
      else if ((listener instanceof YYBDownloadListener))
      {
        long receiveDataLen = -1L;
        long totalDataLen = -1L;
        int state = -1;
        if (taskInfo != null)
        {
          state = taskInfo.mState;
          receiveDataLen = taskInfo.mReceiveDataLen;
          totalDataLen = taskInfo.mTotalDataLen;
        }
        ((YYBDownloadListener) listener).onCheckDownloadYYBState(this.mYybDownloadUrl, state, receiveDataLen, totalDataLen);
      }
    }
  }

  /**
   * Fans a YYB download state out to YYBDownloadListener instances only; ITMSelfUpdateListener
   * instances get host-app states through onAppStateChanged.
   */
  private void onYYBStateChanged(String url, int state, int errorCode, String errorMsg)
  {
    TMLog.i(TAG, "onYYBStateChanged enter");
    TMLog.i(TAG, "state: " + state + "; errorCode: " + errorCode + "; errorMsg: " + errorMsg);
    Iterator iterator = this.mWeakListenerArrayList.iterator();
    while (true)
    {
      if (!iterator.hasNext())
      {
        TMLog.i(TAG, "onYYBStateChanged exit");
        return;
      }
      Object listener = ((WeakReference)iterator.next()).get();
      if (listener == null)
        TMLog.i(TAG, "listener == null");
      else if ((listener instanceof YYBDownloadListener))
        ((YYBDownloadListener)listener).onDownloadYYBStateChanged(url, state, errorCode, errorMsg);
    }
  }

  /**
   * Watches for the YYB package to be added in two ways: a PACKAGE_ADDED receiver and a TimerCheck
   * started with (15, 2000). The receiver path stops the checker and reports the duration. The
   * timeout path either reports success, or marks an error, reports a timeout and falls back to
   * installYYB.
   */
  private void registerInstallListener()
  {
    this.mInstallReceiver = new BroadcastReceiver()
    {
      public void onReceive(Context context, Intent intent)
      {
        // Ignores null intents, missing actions and any action other than PACKAGE_ADDED.
        if ((intent == null) || (intent.getAction() == null) || (!"android.intent.action.PACKAGE_ADDED".equals(intent.getAction())))
          return;
        String dataString = intent.getDataString();
        if ((dataString == null) || ("".equals(dataString)))
          return;
        // the data string has the form "package:<name>"
        if ("com.tencent.android.qqdownloader".equals(dataString.substring(1 + dataString.lastIndexOf(':'))))
        {
          // Stops and drops the checker before reporting, so the receiver path does not also leave
          // the timer running.
          if (SaveUpdateManager.this.mInstallChecker != null)
          {
            SaveUpdateManager.this.mInstallChecker.exit();
            SaveUpdateManager.this.mInstallChecker = null;
          }
          SaveUpdateManager.this.endInstallTime = System.currentTimeMillis();
          BeaconReport.report("SupperInstallSuccess", true, SaveUpdateManager.this.endInstallTime - SaveUpdateManager.this.startInstallTime, new String[] { String.valueOf(SaveUpdateManager.this.endInstallTime - SaveUpdateManager.this.startInstallTime), String.valueOf(UpdateSdkBuild.BUILD_NO) });
          try
          {
            // The SDK resume runs only when needJumpToYYB agrees, meaning the update began from
            // startSaveUpdate and the action it checks exists.
            if (SaveUpdateManager.this.needJumpToYYB())
              TMAssistantSDK.get().onActivityResume();
            return;
          }
          catch (Throwable t)
          {
            t.printStackTrace();
          }
        }
      }
    };
    IntentFilter filter = new IntentFilter();
    filter.addAction("android.intent.action.PACKAGE_ADDED");
    // The package scheme is needed because PACKAGE_ADDED broadcasts carry a package: data URI;
    // without it the filter would not match them.
    filter.addDataScheme("package");
    GlobalUtil.getInstance().getContext().registerReceiver(this.mInstallReceiver, filter);
    this.mInstallChecker = new TimerCheck()
    {
      public void doTimeOutWork()
      {
        XLog.e(TAG, "doTimeOutWork.");
        if (SaveUpdateManager.this.isYYBInstallSuccess())
        {
          XLog.e(TAG, "doTimeOutWork. yyb install success.");
          try
          {
            SaveUpdateManager.this.endInstallTime = System.currentTimeMillis();
            BeaconReport.report("SupperInstallSuccess", true, SaveUpdateManager.this.endInstallTime - SaveUpdateManager.this.startInstallTime, new String[] { String.valueOf(SaveUpdateManager.this.endInstallTime - SaveUpdateManager.this.startInstallTime), String.valueOf(UpdateSdkBuild.BUILD_NO) });
            if (SaveUpdateManager.this.needJumpToYYB())
              TMAssistantSDK.get().onActivityResume();
          }
          catch (Throwable t)
          {
            t.printStackTrace();
          }
        }
        else
        {
          // Marks the error and falls back to a normal install of the downloaded APK.
          SaveUpdateManager.this.hasError = true;
          BeaconReport.report("SupperInstallFailed", false, new String[] { "TimeOut", String.valueOf(UpdateSdkBuild.BUILD_NO), GlobalUtil.getInstance().getDeviceModel() });
          SaveUpdateManager.this.installYYB();
        }
        // Runs after either branch, so the receiver is unregistered once the timeout work is done.
        GlobalUtil.getInstance().getContext().unregisterReceiver(SaveUpdateManager.this.mInstallReceiver);
        exit();
      }

      public void doTimerCheckWork()
      {
      }
    };
    this.mInstallChecker.start(15, 2000);
  }

  /**
   * Maps a host-app state to a report step and code, and returns without reporting for unmapped
   * states. For example, state 5 with YYB installed reports step 6 code 402 with the given
   * errorCode, while state 100 reports step 4 code 301 with errorCode forced to 0.
   */
  private void reportUpdateState(int state, int errorCode)
  {

    int reportStep = -1;
    int reportCode = -1;

    TMLog.i(TAG, "<reportUpdateState>,state = " + state + ",errorCode = " + errorCode);
    switch (state)
    {
        case 100:
            reportStep = 4;
            errorCode = 0;
            reportCode = 301;
            break;
        case 102:
            reportStep = 6;
            reportCode = 401;
            break;
        case 5:
        case 6:
            // These branches query the YYB interface by reflection at report time, so the code
            // depends on YYB's state then, not at update start.
            if (isYYBInstalled()) {
                reportStep = 6;
                reportCode = 402;
            } else {
                reportStep = 6;
                reportCode = 403;
            }
            break;
        case 4:
            if (isYYBInstalled()) {
                reportStep = 4;
                reportCode = 302;
            } else {
                reportStep = 4;
                reportCode = 303;
            }
            break;
        case 3:
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
        default:
            reportStep = -1;
    }
    if (-1 == reportStep)
    {
      TMLog.i(TAG, "<reportUpdateState>,state = " + state + " is not report state,return");
      return;
    }
    SelfUpdateReportUtil.updateReport(reportStep, reportCode, errorCode);
  }

  /**
   * Step 3 code 203 marks the not-installed path; doSaveUpdateOnYYBInstalled reports step 3 code
   * 202 for the installed path.
   */
  private void reportWhenYYBUninstalled()
  {
    SelfUpdateReportUtil.updateReport(3,203,0);
  }

  /**
   * Fills the fixed SNGAppId, the host package name and the host channel; via stays unset here and
   * is filled only on the installed path.
   */
  private TMAssistantCallYYBParamStruct setupCallYYBParam()
  {
    TMAssistantCallYYBParamStruct param = new TMAssistantCallYYBParamStruct();
    param.SNGAppId = "1234";
    param.taskPackageName = this.mContext.getPackageName();

    param.channelId = this.mHostChannelId;
    return param;
  }

  /**
   * Reads the whole file, writes it plus the text's default-charset bytes to zipPath + ".temp",
   * then deletes the original and renames the temp file over it. For "a.zip" the temp file is
   * "a.zip.temp"; an IOException is printed and leaves whichever files exist at that point.
   */
  public void appendStringToZipFile(String zipPath, String text)
  {
    String tempPath = zipPath + ".temp";
    File tempFile = new File(tempPath);
    try
    {
      InputStream in = new FileInputStream(new File(zipPath));
      byte[] zipBytes = new byte[in.available()];
      in.read(zipBytes);
      in.close();
      byte[] textBytes = text.getBytes();
      FileOutputStream out = new FileOutputStream(tempFile);
      out.write(zipBytes);
      out.write(textBytes);
      out.close();
      new File(zipPath).delete();
      tempFile.renameTo(new File(zipPath));
      return;
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * The step 24 code 108 report is sent right away; the pause itself runs later on mHandler.
   */
  public void cancelYYBDownload()
  {
    SelfUpdateReportUtil.report(24,String.valueOf(108));
    this.mHandler.post(new Runnable()
    {
      public void run()
      {
        try
        {
		  SaveUpdateManager.this.getClient().pauseDownloadTaskInternal(YYB_UPDATE_CLIENT_KEY, SaveUpdateManager.this.mYybDownloadUrl);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * Runs the lookup on mHandler and answers through onCheckYYBDownloaded. If getClient returns
   * null, listeners get no answer at all.
   */
  public void checkYYBDownloaded()
  {
      TMLog.i(TAG, "checkYYBDownloaded enter");
      this.mHandler.post(new Runnable() {
          public void run() {
              if (getClient() != null) {
                  try {
                      TMAssistantDownloadTaskInfo taskInfo = getClient().getDownloadTaskStateInternal(YYB_UPDATE_CLIENT_KEY, mYybDownloadUrl);
                      onCheckYYBDownloaded(taskInfo);
                  } catch (Exception e) {
                      TMLog.e(TAG, "exception:", e);
                      e.printStackTrace();
                  }
              }
          }
      });
      TMLog.i(TAG, "checkYYBDownloaded exit");
  }

  /**
   * Resolves the YYB interface by reflection on every call; 0 is the installed value that
   * startSaveUpdate branches on.
   */
  public int checkYYBInstallState()
  {
    TMLog.i(TAG, "checkYYBInstallState enter");
    int installState = ((IYYBDownloadInternalInterface)Reflect.on("com.tencent.tmdownloader.yybdownload.TMYYBDownload").call("get").get()).checkQQDownloaderInstalledV1();
    if (installState == 0)
      TMLog.i(TAG, "yybExist: " + "UpdateLogConst.YYB_INSTALLED");
    else
      TMLog.i(TAG, "yybExist: " + "UpdateLogConst.YYB_NOT_INSTALL");
    TMLog.i(TAG, "returnValue: " + installState);
    TMLog.i(TAG, "checkYYBInstallState exit");
    return installState;
  }

  /**
   * Clears all listeners, removes the package observer, and unregisters and shuts down the YYB
   * interface; call init again before reuse.
   */
  public void destroy()
  {
    if (this.mWeakListenerArrayList != null) {
        this.mWeakListenerArrayList.clear();
    }
    PackageInstallReceiver.getInstance().removeObserver(this.mPackageInstallListener);
    IYYBDownloadInternalInterface yybDownload = (IYYBDownloadInternalInterface)Reflect.on("com.tencent.tmdownloader.yybdownload.TMYYBDownload").call("get").get();
    if (yybDownload != null)
    {
      yybDownload.unregisterListener(this.mOpenSDKYYBStateListener);
      yybDownload.destroyQQDownloaderOpenSDK();
    }
  }

  /**
   * Returns the client's start result; any throw, including a null client, yields -111.
   */
  public int downloadNormalFile(String patchUrl, String filename, IDownloadStateListener listener)
  {
    try
    {
      XLog.i(TAG, "downloadNormalFile. url=" + patchUrl + ". filename=" + filename);
      return getPatchClient(listener).startDownloadTaskInternal(PATCH_DOWNLOAD_CLIENT_KEY, patchUrl, "resource/tm.android.unknown", filename, new Bundle());
    }
    catch (Throwable t)
    {
      t.printStackTrace();
    }
    return -111;
  }

  /**
   * Registers the given listener under the patch key on every call, so each call adds that
   * listener to the cached client.
   */
  public ISDKDownloadInternalInterface getPatchClient(IDownloadStateListener listener)
  {
      TMLog.i(TAG, "getPatchClient enter");
      if(patchDownloadInstance ==  null){
          try {
              patchDownloadInstance = ((ISDKDownloadInternalInterface) Reflect.on("com.tencent.tmdownloader.sdkdownload.TMSDKDownload").call("get").get());
          } catch (ReflectException e) {
              Log.e("TMAssistantSDK", "使用应用宝下载模块未加载，请使用包含此模块的SDK！CommonUpdateManager init..");
          }
      }
      if(patchDownloadInstance!=null){
          patchDownloadInstance.initDownloaderInternal(GlobalUtil.getInstance().getContext(), PATCH_DOWNLOAD_CLIENT_KEY);
          patchDownloadInstance.registerDownloadStateListenerInternal(PATCH_DOWNLOAD_CLIENT_KEY, listener);
      }

    TMLog.i(TAG, "getPatchClient. client name:patch_download_client");
    TMLog.i(TAG, "getPatchClient exit");
    return this.patchDownloadInstance;
  }

  /**
   * Must run before the other methods. It stores the context and ids, builds mYybDownloadUrl with
   * yybChannelId as the g_f parameter, and hooks the package observer and YYB listener. It returns
   * initTMAssistantCallYYBApiV1's result, or 0 when reflection returns null.
   */
  public int init(Context context, String scene, String hostChannelId, String yybChannelId)
  {
    this.mContext = context;
    this.mScene = scene;
    this.mYybChannelId = yybChannelId;
    this.mYybDownloadUrl = ("https://a.app.qq.com/o/myapp-down?g_f=" + this.mYybChannelId + "&via=" + "ANDROIDPT.OTHERS.YSDK_ZIGENGXIN");
    this.mHostChannelId = hostChannelId;
    PackageInstallReceiver.getInstance().addObserver(this.mPackageInstallListener);
    PackageInstallReceiver.getInstance().register(this.mContext);

    IYYBDownloadInternalInterface yybDownload = (IYYBDownloadInternalInterface) Reflect.on("com.tencent.tmdownloader.yybdownload.TMYYBDownload").call("get").get();
    int initResult;
    if (yybDownload != null) {
        initResult = yybDownload.initTMAssistantCallYYBApiV1(this.mContext);
        yybDownload.registerListener(this.mOpenSDKYYBStateListener);
    }else {
        initResult = 0;
    }
    return initResult;
  }

  /**
   * Returns true only if the update started from startSaveUpdate and the YYB interface reports the
   * action for the host package; any throw yields false.
   */
  public boolean needJumpToYYB()
  {
    XLog.i(TAG, "needJumpToYYB enter.. isFromStartUpdate：" + this.isFromStartUpdate);
    if (!isFromStartUpdate) {
        return false;
    }
    boolean duanCengActionExists = false;
    try {
        IYYBDownloadInternalInterface yybDownload = (IYYBDownloadInternalInterface) Reflect.on("com.tencent.tmdownloader.yybdownload.TMYYBDownload").call("get").get();
        duanCengActionExists = yybDownload.isDuanCengActionExist(GlobalUtil.getInstance().getContext().getPackageName());
        XLog.i(TAG, "判断是否需要跳转应用宝。 是否省流量更新：" + this.isFromStartUpdate + ". 是否存在断层指令：" + duanCengActionExists);
        return duanCengActionExists;
    } catch (Throwable t) {
        t.printStackTrace();
        return duanCengActionExists;
    }
  }

  /**
   * Package-private; it notifies each ITMSelfUpdateListener, then maps the state to a report
   * through reportUpdateState once the loop finishes.
   */
  void onAppStateChanged(int state, int errorCode, String errorMsg)
  {
      TMLog.i(TAG, "onAppStateChanged enter");
      TMLog.i(TAG, "onAppStateChanged state: " + state + "; errorCode: " + errorCode + "; errorMsg: " + errorMsg);
      Iterator iterator = mWeakListenerArrayList.iterator();
      while (true) {
          if (!iterator.hasNext()) {
              TMLog.i(TAG, "onAppStateChanged exit");
              TMLog.i(TAG, "test0629 state = " + state + ", 100:success, 102:failture");
              reportUpdateState(state, errorCode);
              return;
          }
          Object listener = ((WeakReference) iterator.next()).get();
          if (listener == null)
              TMLog.i(TAG, "listener == null");
          else if ((listener instanceof ITMSelfUpdateListener))
              ((ITMSelfUpdateListener) listener).onDownloadAppStateChanged(state, errorCode, errorMsg);
      }
  }

  /**
   * Returns false for null and true otherwise. Duplicates are detected by identity, so registering
   * the same object twice keeps one entry; listeners are held weakly and must be kept alive by the
   * caller.
   */
  public boolean registerListener(Object listener)
  {
    if (listener == null)
      return false;
    // drop references whose listeners have been garbage collected
    Reference staleReference;
    while ((staleReference = this.mListenerQueue.poll()) != null)
      this.mWeakListenerArrayList.remove(staleReference);
    Iterator iterator = this.mWeakListenerArrayList.iterator();
    while (iterator.hasNext())
      if (((WeakReference)iterator.next()).get() == listener)
        return true;
    this.mWeakListenerArrayList.add(new WeakReference(listener, this.mListenerQueue));
    return true;
  }

  /**
   * Takes effect only for calls to startSaveUpdateToWhere made after it.
   */
  public void setCutEocdMd5(String cutEocdMd5)
  {
    this.mCutEocdMd5 = cutEocdMd5;
  }

  /**
   * Runs on mHandler and sets the install switch before starting, so the callback's success path
   * sees the new value. If the start call itself returns the succeed state with the switch on, it
   * installs at once and skips the step 24 code 107 report.
   */
  public void startDownloadYYB(final boolean isAutoInstall)
  {
      TMLog.i(TAG, "startPreDownloadYYB enter");
      this.mHandler.post(new Runnable() {
          public void run() {
              if (getClient() != null)
                  try {
                      TMLog.i(TAG, "startDownloadYYB: 初始化下载应用宝的上报参数");
                      mDownloadYYBInstallSwitch = isAutoInstall;
                      Bundle params = new Bundle();
                      params.putString(TMAssistantDownloadConst.PARAM_APPID, YYB_APPID);
                      params.putString(TMAssistantDownloadConst.PARAM_TASK_PACKNAME, "com.tencent.android.qqdownloader");
                      params.putString(TMAssistantDownloadConst.PARAM_CHANNELID, mYybChannelId);
                      params.putString(TMAssistantDownloadConst.PARAM_VIA, mScene + "." + PREDOWNLOAD_SCENE);
                      params.putByte(TMAssistantDownloadConst.PARAM_DOWNLOADTYPE, (byte) 2);
                      int startResult = getClient().startDownloadTaskInternal(YYB_UPDATE_CLIENT_KEY, mYybDownloadUrl, 2, "application/vnd.android.package-archive", null, null, params);
                      if ((mDownloadYYBInstallSwitch) && (TMAssistantDownloadConst.DOWNLOAD_SDK_STATE_SUCCEED == startResult)) {
                          installYYB();
                          return ;
                      }
                      SelfUpdateReportUtil.report(24,String.valueOf(107),String.valueOf(isAutoInstall));
                  } catch (Exception e) {
                      TMLog.e(TAG, "startDownloadYYB exception:", e);
                      e.printStackTrace();
                  }
          }
      });

      TMLog.i(TAG, "startPreDownloadYYB exit");
  }

  /**
   * Throws if init has not set a context. With YYB installed it opens the detail view. Otherwise
   * it reports, adds the download task, sets isFromStartUpdate after startSaveUpdateToWhere so
   * that the call cannot clear it, and starts the YYB download with auto-install. The result is
   * always 0.
   */
  public int startSaveUpdate()
  {
    try
    {
    TMLog.i(TAG, "startSaveUpdate enter");

    if (this.mContext == null) {
      TMLog.e(TAG, "exception: you must input an application context!");
      throw new Exception("you must input an application or activity context!");
    }
    TMAssistantCallYYBParamStruct param = setupCallYYBParam();
    int yybInstallState = checkYYBInstallState();
    TMLog.i(TAG, "checkYYBInstalled flag:" + yybInstallState);
    if (yybInstallState == 0) {
        doSaveUpdateOnYYBInstalled(param, yybInstallState);
    }else {
    reportWhenYYBUninstalled();
        TMLog.i(TAG, "yyb  uninstall! param: (param.SNGAppId = " + param.SNGAppId + "; " + "param.taskPackageName = " + param.taskPackageName + "; " + "param.channelId = " + param.channelId + "; " + "param.via = " + param.via + ")");
        startSaveUpdateToWhere(this.mContext, param, yybInstallState);
        this.isFromStartUpdate = true;
      getInstance().startDownloadYYB(true);
      TMLog.i(TAG, "startSaveUpdate exit");
    }
    return 0;
    }
    catch (Throwable t)
    {
      // Rethrows checked exceptions, including the missing-context one, without declaring them.
      throw sneakyThrow(t);
    }
  }

  /**
   * State 0 opens YYB's detail view and clears isFromStartUpdate; any other state adds a download
   * task instead. Either call is skipped when reflection returns a null interface.
   */
  public void startSaveUpdateToWhere(Context context, TMAssistantCallYYBParamStruct param, int yybInstallState)
  {
      TMLog.i(TAG, "startSaveUpdateToWhere enter");
      TMLog.i(TAG, "checkQQDownloaderInstalledV1: " + yybInstallState);
      if (param != null) {
          TMLog.i(TAG, "param: (param.SNGAppId = " + param.SNGAppId + "; " + "param.taskPackageName = " + param.taskPackageName + "; " + "param.channelId = " + param.channelId + "; " + "param.via = " + param.via + ")");
          // Copies the current MD5 into param, so setCutEocdMd5 must run before this.
          param.cutEocdMd5 = mCutEocdMd5;
      }
      IYYBDownloadInternalInterface yybDownload = (IYYBDownloadInternalInterface) Reflect.on("com.tencent.tmdownloader.yybdownload.TMYYBDownload").call("get").get();
      if (yybInstallState == 0) {
          if (param != null)
              TMLog.i(TAG, "param: (param.SNGAppId = " + param.SNGAppId + "; " + "param.taskPackageName = " + param.taskPackageName + "; " + "param.channelId = " + param.channelId + "; " + "param.via = " + param.via + ")" + ",startToAppDetail");
          if(yybDownload!=null){
              yybDownload.startToAppDetailV1(context, param, true, true);
          }
        this.isFromStartUpdate = false;
      }else {
          if(yybDownload!=null){
              yybDownload.addDownloadTaskFromAppDetailV1(param, true, true);
          }
      }
    TMLog.i(TAG, "startSaveUpdateToWhere exit");
  }

  /**
   * Posts installYYB to mHandler; if no downloaded YYB APK with a save path exists, nothing
   * happens.
   */
  public void startYYBInstallIfDownloaded()
  {
    TMLog.i(TAG, "startYYBInstallIfDownloaded enter");

    this.mHandler.post(new Runnable()
    {
      public void run()
      {
        SaveUpdateManager.this.installYYB();
      }
    });
    TMLog.i(TAG, "startYYBInstallIfDownloaded exit");
  }

  /**
   * Drops every listener at once; single listeners cannot be removed.
   */
  public void unregisterListener()
  {
    if (this.mWeakListenerArrayList != null)
      this.mWeakListenerArrayList.clear();
  }

  // rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T
  {
    // The cast to T is erased at runtime and T is inferred as RuntimeException at the call site,
    // so checked throwables pass through; the return type lets callers write throw.
    throw (T) throwable;
  }
}
