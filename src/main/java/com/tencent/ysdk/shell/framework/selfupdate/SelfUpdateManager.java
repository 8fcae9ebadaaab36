/*
 * Drives an in-app self-update flow on top of TMAssistantSDK. checkUpdate, called directly or from
 * onResume after a 2-second delay, initialises the SDK with two listeners and requests update
 * info. onUpdateInfoReceived turns the result into an UpdateInfo and, when an update is needed,
 * posts an UpdateDialog whose update button calls startUpdate, which takes either the YYB path or
 * the SDK's own APK self-update. Listener callbacks feed progress and states back into the dialog,
 * updateInfo and yybDownloadState, which destroyUpdateSdk and onResume read so a running download
 * is not torn down or disturbed; all of this lives in the single shared instance, with the last
 * check time and a per-version download flag kept in ObjectStorage.
 */
package com.tencent.ysdk.shell.framework.selfupdate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.tmselfupdatesdk.ITMSelfUpdateListener;
import com.tencent.tmselfupdatesdk.TMAssistantSDK;
import com.tencent.tmselfupdatesdk.YYBDownloadListener;
import com.tencent.tmselfupdatesdk.model.TMSelfUpdateUpdateInfo;
import com.tencent.ysdk.shell.ConfigReader;
import com.tencent.ysdk.shell.FeatureSwitch;
import com.tencent.ysdk.shell.ObjectStorage;
import com.tencent.ysdk.shell.TaskExecutor;
import com.tencent.ysdk.shell.YsdkLogger;
import com.tencent.ysdk.shell.framework.AppForegroundChecker;
import com.tencent.ysdk.shell.framework.SdkContext;

import java.util.Locale;

public class SelfUpdateManager {
	private static SelfUpdateManager instance;
	/**
	 * Set once checkUpdate passes its gates; from then on shouldCheckUpdate refuses further checks
	 * unless the update is mandatory.
	 */
	private boolean updateRequested;
	private SelfUpdateCallback updateCallback;
	private boolean sdkInitialized = false;
	/**
	 * Null until the first update info is parsed; while null, getVersionKey returns null, so the
	 * download flag is neither written nor read as true.
	 */
	private UpdateInfo updateInfo;
	private UpdateDialog updateDialog;
	private UpdateState yybDownloadState = UpdateState.unknow; // yyb下载状态
	/**
	 * lastYybState and lastApkState are snapshots taken by recordState and compared in
	 * refreshDownloadStateDelayed to detect a download that finished in the meantime.
	 */
	private UpdateState lastYybState = UpdateState.unknow; // 上次记录的yyb下载状态
	private UpdateState lastApkState = UpdateState.unknow; // 上次记录的apk下载状态
	private boolean mustUpdate = false;
	private UpdateTipHelper tipHelper;
	/**
	 * Set by showNetworkError and never cleared here; once true, isUseYYB returns true, so every
	 * later startUpdate goes the YYB path.
	 */
	private boolean networkError = false;

	/**
	 * 腾讯版更新回调接口
	 */
	private ITMSelfUpdateListener selfUpdateListener = new ITMSelfUpdateListener() {
		@Override
		public void onDownloadAppProgressChanged(long receiveDataLen, long totalDataLen) {
			YsdkLogger.debug("YSDK.SelfUpdateManager",
					"onDownloadAppProgressChanged receiveDataLen:" + receiveDataLen + ", totalDataLen:" + totalDataLen);
			if (updateDialog != null) {
				// Percentage of bytes received, e.g. 5242880 of 20971520 gives 25.0.
				updateDialog.setProgress((float) (receiveDataLen * 100.0 / totalDataLen));
			}
		}

		@Override
		public void onDownloadAppStateChanged(int state, int errorCode, String errorMsg) {
			YsdkLogger.debug("YSDK.SelfUpdateManager",
					"onDownloadAppStateChanged state=" + state + ",errorCode=" + errorCode + ",errorMsg=" + errorMsg);
			// Codes outside 100–104 leave apkState as unknow, and that value is still written into
			// updateInfo below.
			UpdateState apkState = UpdateState.unknow;
			switch (state) {
				case 100:
					apkState = UpdateState.downloadSuccess;
					UpdateReporter.reportDownloadSuccess();
					// Marks this target version as downloaded, so a later startUpdate on the APK
					// path reports install start and prompt before restarting the self-update.
					persistDownloadFlag(true);
					// Install events are reported at download completion only when the app is in
					// the foreground.
					if (AppForegroundChecker.isForeground()) {
						UpdateReporter.reportInstallStart();
						UpdateReporter.reportInstallPrompt();
					}
					break;
				case 101:
					apkState = UpdateState.downloading;
					UpdateReporter.reportDownloading();
					break;
				case 102:
					apkState = UpdateState.downloadFailed;
					showNetworkError();
					break;
				case 103:
					apkState = UpdateState.composing;
					break;
				case 104:
					apkState = UpdateState.composeFailed;
					showNetworkError();
					break;
				default:
					break;
			}
			if (updateInfo != null) {
				updateInfo.setState(apkState);
			}
		}

		@Override
		public void onUpdateInfoReceived(final TMSelfUpdateUpdateInfo info) {
			YsdkLogger.debug("YSDK.SelfUpdateManager", "onUpdateInfoReceived:" + info.toString());
			// Replaces updateInfo; the callback receives the new object before any dialog is
			// posted.
			parseUpdateInfo(info);
			final UpdateState curState = updateInfo.getState();
			// 返回版本数据
			if (updateCallback != null) {
				updateCallback.onUpdateInfoReceived(updateInfo);
			}
			if (curState == UpdateState.needUpdate) {
				// The dialog is built inside a TaskExecutor task; showUpdateDialog does nothing
				// when there is no current activity.
				TaskExecutor.getInstance().post(new Runnable() {
					@Override
					public void run() {
						showUpdateDialog(info.getNewApkSize());
					}
				});
			}
		}
	};

	/**
	 * 应用宝版本回调 用于获取应用宝的下载状态
	 */
	private YYBDownloadListener yybDownloadListener = new YYBDownloadListener() {
		@Override
		public void onCheckDownloadYYBState(final String url, final int state, final long receiveDataLen, final long totalDataLen) {
			YsdkLogger.debug("YSDK.SelfUpdateManager", "onCheckDownloadYYBState s:" + url + ", i:" + state + ", l:" + receiveDataLen + ", l1:" + totalDataLen);
			TaskExecutor.getInstance().post(new Runnable() {
				@Override
				public void run() {
					if (AppForegroundChecker.isForeground() && updateDialog != null) {
						// State 4, which onDownloadYYBStateChanged also maps to downloadSuccess,
						// fills the bar and shows the preparing-to-install text.
						if (state == 4) {
							updateDialog.setProgress(100f);
							updateDialog.setProgressText("准备安装中");
						}
					}
				}
			});
		}

		@Override
		public void onDownloadYYBProgressChanged(final String url, final long receiveDataLen, final long totalDataLen) {
			YsdkLogger.debug("YSDK.SelfUpdateManager", "onDownloadYYBProgressChanged s:" + url + ", l:" + receiveDataLen + ", l1:" + totalDataLen);
			final float progress = (float) (receiveDataLen * 100.0 / totalDataLen);
			// Exactly 100 only when both lengths are equal; 999 of 1000 gives 99.9 and stays
			// downloading.
			if (progress == 100) {
				yybDownloadState = UpdateState.downloadSuccess;
			} else {
				yybDownloadState = UpdateState.downloading;
			}
			// The state field is updated immediately on the callback thread, but the dialog only
			// via TaskExecutor and only while in the foreground.
			TaskExecutor.getInstance().post(new Runnable() {
				@Override
				public void run() {
					if (AppForegroundChecker.isForeground() && updateDialog != null) {
						updateDialog.setProgress(progress);
					}
				}
			});
		}

		@Override
		public void onDownloadYYBStateChanged(String url, int state, int errorCode, String errorMsg) {
			YsdkLogger.debug("YSDK.SelfUpdateManager", "onDownloadYYBStateChanged url:" + url + ", state:" + state + ", errorCode:"
					+ errorCode + "errorMsg:" + errorMsg);
			// Any other state leaves yybDownloadState unchanged.
			if (state == 4) {
				yybDownloadState = UpdateState.downloadSuccess;
			} else if (state == 11) {
				yybDownloadState = UpdateState.beginInstall;
			} else if (state == 12) {
				yybDownloadState = UpdateState.installSuccess;
			}
		}
	};
	private UpdateDialogListener dialogCallback = new UpdateDialogListener() {
		@Override
		public void onCancelClicked() { // 取消
			if (updateCallback != null) {
				updateCallback.onCancel();
			}
			// destroyUpdateSdk returns early while a download runs, so cancelling mid-download
			// keeps the SDK and its listeners alive.
			destroyUpdateSdk();
			tipHelper.dismiss();
			// For a mandatory update, cancelling ends the process.
			if (isMustUpdate()) {
				YsdkLogger.error("YSDK.SelfUpdateManager", "cancel update");
				System.exit(1);
			}
			updateDialog = null;
		}

		@Override
		public void onUpdateClicked() { // 更新
			startUpdate();
			if (updateCallback != null) {
				// Reported whichever path startUpdate took, even if that path threw and only
				// logged.
				updateCallback.onStatusChanged(UpdateStatus.updating);
			}
		}

		@Override
		public void onCancel() {
			destroyUpdateSdk();
			tipHelper.dismiss();
		}
	};

	private String getApkSizeText() {
		// Bytes to MiB, e.g. 52428800 bytes gives "50.0M" and 2147483648 bytes (2048 MiB) gives
		// "2.00G"; the default locale decides the decimal separator.
		float size = getInstance().updateInfo.getApkSize() / (1024 * 1024f);
		// 超过1024转换单位
		if (size > 1024) {
			return String.format(Locale.getDefault(), "%.2fG", size / 1024f);
		}
		return String.format(Locale.getDefault(), "%.1fM", size);
	}

	private void showUpdateDialog(long size) {
		final Activity activity = SdkContext.getInstance().getCurrentActivity();
		if (activity != null) {
			// A new dialog is created only when none is visible, and only then is the check time
			// saved, so the interval counts from when a dialog was shown.
			if (updateDialog == null || !updateDialog.isShowing()) {
				updateDialog = new UpdateDialog(activity);
				updateDialog.listener = dialogCallback;
				updateDialog.show();
				saveLastCheckTime();
				tipHelper.show();
			} else {
				updateDialog.refresh();
			}

			// E.g. versionName "1.2" and versionCode 3 give "50.0M | 版本1.2.3".
			String tips = getApkSizeText() + " | 版本" + updateInfo.getVersionName() + "." + updateInfo.getVersionCode();
			// The Wi-Fi hint is added only when the APK path will be used.
			if (!isUseYYB()) {
				tips += " | 建议切换Wi-Fi环境";
			}
			updateDialog.setTitleDetail(tips);
			YsdkLogger.debug("YSDK.SelfUpdateManager",
					"showNormalUpdateDialog titleDetail:" + tips + ", download status:" + updateInfo.getState() + ", isMustUpdate:"
							+ isMustUpdate());
		}
	}

	private void initTipHelper(Activity activity) {
		tipHelper = new UpdateTipHelper(activity, new UpdateHelperCallback(this, activity));
	}

	private void parseUpdateInfo(TMSelfUpdateUpdateInfo info) {
		UpdateState apkState = UpdateState.unknow;

		if (info != null) {
			YsdkLogger.debug("YSDK.SelfUpdateManager", "onUpdateInfoReceived=" + info.toString());

			// This reset has no lasting effect for methods 0, 1 and 2, which the switch below
			// overrides.
			if (info.getStatus() == 1) {
				apkState = UpdateState.unknow;
			}

			// Methods 1 and 2 both mean needUpdate; any other value keeps unknow, so no dialog is
			// shown.
			switch (info.getUpdateMethod()) {
				case 0: // 不更新
					apkState = UpdateState.noUpdate;
					break;

				case 1:
				case 2:
					apkState = UpdateState.needUpdate;
					break;
				default:
					break;
			}
			YsdkLogger.debug("YSDK.SelfUpdateManager", "updateState:" + apkState);

			// A fresh object each time, so any earlier download state in updateInfo is discarded.
			updateInfo = new UpdateInfo(apkState, info.getNewApkSize(), // 新APK的大小
					info.getPatchSize(), // 差量升级安装包大小
					info.getUpdateDownloadUrl(), info.versionname, info.versioncode);
		}
	}

	private void startSelfUpdate(boolean silent) {
		try {
			// Exceptions from the SDK are logged and swallowed, so callers cannot tell whether the
			// update started.
			TMAssistantSDK.get().startSelfUpdate(silent);
		} catch (Exception e) {
			YsdkLogger.error("YSDK.SelfUpdateManager", "startUpdate Exception:" + e);
		}
	}

	private void persistDownloadFlag(boolean flag) {
		// The key is versionName followed by versionCode, e.g. "1.2" and 3 give "1.23", so the
		// flag is tracked per target version.
		String versionKey = getVersionKey();
		if (versionKey == null) {
			return;
		}
		ObjectStorage.putObject(versionKey, flag);
	}

	public static boolean canSelfUpdate() {
		// Mode 0 turns self-update off; a missing setting reads as 1.
		return FeatureSwitch.getInstance().isEnabled() && ConfigReader.getInt("YSDK_SELFUPDATE_MODE", 1) != 0;
	}

	private boolean loadDownloadFlag() {
		String versionKey = getVersionKey();
		if (versionKey == null) {
			return false;
		}
		Object data = ObjectStorage.getObject(versionKey, false);
		// A stored value that is not a Boolean reads as false.
		if (data instanceof Boolean) {
			return ((Boolean) data).booleanValue();
		}
		return false;
	}

	private String getVersionKey() {
		if (updateInfo == null) {
			return null;
		}
		return updateInfo.getVersionName() + updateInfo.getVersionCode();
	}

	public static SelfUpdateManager getInstance() {
		// Lazily created under the class lock.
		synchronized (SelfUpdateManager.class) {
			if (instance == null) {
				instance = new SelfUpdateManager();
			}
		}
		return instance;
	}

	private void refreshDownloadStateDelayed() {
		// Fires only when a recordState snapshot saw downloading and the current state is
		// downloadSuccess; the task refreshes both snapshots before startUpdate so the same
		// transition does not trigger twice.
		if ((yybDownloadState == UpdateState.downloadSuccess && lastYybState == UpdateState.downloading)
				|| (updateInfo.getState() == UpdateState.downloadSuccess && lastApkState == UpdateState.downloading)) {
			TaskExecutor.getInstance().postDelayed(new Runnable() {
				@Override
				public void run() {
					lastYybState = yybDownloadState;
					lastApkState = updateInfo.getState();
					startUpdate();
				}
			}, 1500);
		}
	}

	public static boolean isUseYYB() {
		// 出现过网络异常时改用应用宝下载
		return getInstance().networkError || !hasFileProvider() || ConfigReader.getInt("YSDK_SELFUPDATE_MODE", 1) == 1;
	}

	private void startUpdate() {
		YsdkLogger.debug("YSDK.SelfUpdateManager", "startUpdate isUseYYB:" + isUseYYB());
		if (isUseYYB()) {
			updateByYYB();
		} else {
			YsdkLogger.debug("YSDK.SelfUpdateManager", "startSelfUpdate apk status" + updateInfo.getState());
			// True when this version's APK already finished downloading earlier.
			if (loadDownloadFlag()) {
				UpdateReporter.reportInstallStart();
				UpdateReporter.reportInstallPrompt();
			}
			startSelfUpdate(false);
		}
	}

	private void updateByYYB() {
		try {
			// 0 leads to a silent self-update, 1 or 2 to preDownloadYyb; other values do nothing,
			// and exceptions only print a stack trace.
			int state = TMAssistantSDK.get().checkYYBInstallState();
			YsdkLogger.debug("YSDK.SelfUpdateManager", "updateByYYB yyb state:" + state);
			if (state == 0) { // 已安装
				startSelfUpdate(true);
			} else if (state == 2 || state == 1) {
				preDownloadYyb();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean hasFileProvider() {
		Context context = SdkContext.getInstance().getApplicationContext();
		String pkgName = context.getPackageName();
		boolean exists = false;
		try {
			// Scans the app's own declared providers for the androidx FileProvider class;
			// YSDK_SELFUPDATE_ANDROIDX set to false forces the result to false.
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName,
					PackageManager.GET_PROVIDERS);
			if (packageInfo.providers != null) {
				for (ProviderInfo providerInfo : packageInfo.providers) {
					if ("androidx.core.content.FileProvider".equals(providerInfo.name)) {
						exists = true;
						break;
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			// 取不到包信息时视为没有 FileProvider
		}
		return exists && ConfigReader.getBoolean("YSDK_SELFUPDATE_ANDROIDX", true);
	}

	// 检查间隔
	private int getUpdateCheckInterval() {
		// In days, default 2; shouldCheckUpdate multiplies it by 86400000 ms.
		return ConfigReader.getInt("YSDK_SELFUPDATE_CHECK_INTERVAL", 2);
	}

	/**
	 * 获取版本信息
	 */
	public void checkUpdate(final Activity activity, SelfUpdateCallback callback) {
		YsdkLogger.debug("YSDK.SelfUpdateManager", "checkUpdate activity:" + activity
				+ ", updateCheckInterval:" + getUpdateCheckInterval() + ", canSelfUpdate:" + canSelfUpdate());
		if (canSelfUpdate()) {
			// With no app id, nothing is initialised and updateRequested stays false.
			if (SdkContext.getInstance().getAppId().isEmpty()) {
				return;
			}
			if (!shouldCheckUpdate()) {
				return;
			}
			// The tip helper and SDK listeners must be in place before checkSelfUpdate, because
			// its result arrives through selfUpdateListener and the dialog buttons use tipHelper.
			initTipHelper(activity);
			initSdk();
			updateRequested = true;
			// Overwrites any earlier callback; the onResume path passes null, so that check
			// reports nothing to a caller.
			updateCallback = callback;
			try {
				TMAssistantSDK.get().checkSelfUpdate();
			} catch (Exception e) {
				YsdkLogger.error("YSDK.SelfUpdateManager", "initSDK exception:" + e);
			}
		}
	}

	public void onResume(final Activity act) {
		YsdkLogger.debug("YSDK.SelfUpdateManager", "onResume:" + act);
		if (act == null || act.isFinishing()) {
			YsdkLogger.debug("YSDK.SelfUpdateManager", "onResume act is null or finishing");
			return;
		}

		// 回到前台时刷新更新弹框的状态
		if (updateDialog != null && updateDialog.isShowing()) {
			// Refreshing is skipped while either download runs, so progress shown during the
			// download is not reset.
			if (updateInfo.getState() != UpdateState.downloading && yybDownloadState != UpdateState.downloading) {
				updateDialog.refresh();
				refreshDownloadStateDelayed();
			}
		}

		if (!SdkContext.getInstance().isForeground(act)) {
			// 处于后台
			return;
		}
		// Once the SDK is initialised, resumes schedule no new check; a successful
		// destroyUpdateSdk re-enables them.
		if (sdkInitialized) {
			return;
		}

		TaskExecutor.getInstance().postDelayed(new Runnable() {
			@Override
			public void run() {
				checkUpdate(act, null);
			}
		}, 2000);

	}

	boolean shouldCheckUpdate() {
		// 强制更新每次必走
		if (isMustUpdate()) {
			// A mandatory update bypasses both updateRequested and the interval.
			return true;
		}
		// 已经请求过 不走
		if (updateRequested) {
			return false;
		}
		// 距离上次时间大于 检查间隔
		return System.currentTimeMillis() - getLastCheckTime() >= (getUpdateCheckInterval() * 86400000L);
	}

	public void destroyUpdateSdk() {
		if (!sdkInitialized) {
			return;
		}

		// 下载中 不销毁
		if (updateInfo.getState() == UpdateState.downloading || yybDownloadState == UpdateState.downloading) {
			return;
		}
		try {
			TMAssistantSDK.get().destroy();
			// Cleared only when destroy did not throw.
			sdkInitialized = false;
		} catch (Exception e) {
			YsdkLogger.error("YSDK.SelfUpdateManager", "initSDK exception:" + e);
		}
	}

	public void recordState() {
		lastYybState = yybDownloadState;
		if (updateInfo != null) {
			lastApkState = updateInfo.getState();
		}
		// Reports the fixed value "2" after taking the snapshots.
		UpdateReporter.reportOpenAppStore("2");
	}

	/**
	 * 获得上次检查更新的时间
	 */
	long getLastCheckTime() {
		// A missing or non-Long value reads as 0, making a check due at once.
		Object lastTime = ObjectStorage.getObject("check_self_update_last_time_key", 0L);
		if (lastTime instanceof Long) {
			return (Long) lastTime;
		}
		return 0;
	}

	public boolean hasInstallYyb() {
		try {
			int state = TMAssistantSDK.get().checkYYBInstallState();
			return state == 0;
		} catch (Exception e) {
			YsdkLogger.error("YSDK.SelfUpdateManager", "hasInstallYyb:" + e);
		}
		return false;

	}

	public void initSdk() {
		Bundle extInfo = new Bundle();
		extInfo.putString("scene", "FOO"); // 推荐场景值填"FOO"
		try {
			TMAssistantSDK.get().initSelfUpdate(SdkContext.getInstance().getApplicationContext(), // 传入 Application Context
					"YOUR_APP_ID",
					selfUpdateListener, yybDownloadListener, extInfo);
			// Stays false if init throws, so destroyUpdateSdk then does nothing and onResume keeps
			// scheduling checks.
			sdkInitialized = true;
		} catch (Exception e) {
			YsdkLogger.error("YSDK.SelfUpdateManager", "initSDK exception:" + e);
		}
	}

	void openStorePage() {

		// Uses the dialog's context, so a dialog must have been shown first.
		Context context = updateDialog.getContext();
		if (context == null) {
			return;
		}
		String packageName = context.getPackageName(); // 获取包名
		String via = "ANDROIDPT.OTHERS.YSDK_ZIGENGXIN";

		// The URL carries the app's package name and the fixed via value, and is opened with
		// ACTION_VIEW.
		String url = "https://a.app.qq.com/o/simple.jsp?" + "pkgname=" + packageName + "&g_f=YOUR_APP_ID" // 渠道号，用于追踪
				+ "&via=" + via; // 自更新给定的渠道号，用于追踪
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		context.startActivity(intent);
	}

	public boolean isMustUpdate() { // 是否强制更新
		// The config flag forces a mandatory update regardless of mustUpdate.
		if (ConfigReader.getBoolean("YSDK_SELFUPDATE_IS_MUST", false)) {
			return true;
		}
		return mustUpdate;
	}

	public void showNetworkError() {
		Toast.makeText(SdkContext.getInstance().getCurrentActivity(), "网络异常", Toast.LENGTH_SHORT).show();
		networkError = true;
		if (updateDialog != null && updateDialog.isShowing()) {
			// Only a visible dialog is told about the error; networkError is set either way.
			updateDialog.onNetworkError();
		}

	}

	void preDownloadYyb() {
		// With a FileProvider the SDK pre-downloads; otherwise the store page is opened instead.
		if (hasFileProvider()) {
			try {
				TMAssistantSDK.get().startPreDownloadYYB(true);
			} catch (Exception e) {
				YsdkLogger.error("YSDK.SelfUpdateManager", "startPreDownloadYYB:" + e);
			}
		} else {
			openStorePage();
		}
	}

	/**
	 * 保存最后一次检查更新的时间
	 */
	public void saveLastCheckTime() {
		// Stored as a Long in epoch milliseconds, matching the instanceof Long check in
		// getLastCheckTime.
		ObjectStorage.putObject("check_self_update_last_time_key", System.currentTimeMillis());
	}
}
