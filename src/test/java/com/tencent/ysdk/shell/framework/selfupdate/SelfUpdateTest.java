/*
 * Runs the self-update flow end to end: a check queries a stub app-store server where each test
 * publishes a new version of the game, the callback records update info, cancel and status events
 * in order, and an UpdateDialog shows the result. Pressing OK then opens the store, opens the
 * store's web page, downloads the store or downloads the APK itself, depending on the configured
 * mode, whether the store is installed and whether a FileProvider is declared. The manager is a
 * singleton, so setUp resets its fields and the stored last-check time by reflection before every
 * test.
 */
package com.tencent.ysdk.shell.framework.selfupdate;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.tmdownloader.yybdownload.TMYYBDownload;
import com.tencent.tmselfupdatesdk.ITMSelfUpdateListener;
import com.tencent.tmselfupdatesdk.YYBDownloadListener;
import com.tencent.ysdk.TestHost;
import com.tencent.ysdk.shell.ConfigReader;
import com.tencent.ysdk.shell.ObjectStorage;
import com.tencent.ysdk.shell.ResUtil;
import com.tencent.ysdk.shell.framework.SdkContext;
import com.tencent.ysdk.shell.framework.YSDKInnerApi;
import com.tencent.ysdk.stub.appstore.AppStoreServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelfUpdateTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Update info, the "cancel" marker and status values, in the order the manager reports them;
     * tests read index 0 as the info and index 1 as what followed.
     */
    private final List<Object> heard = new ArrayList<>();
    private final SelfUpdateCallback callback = new SelfUpdateCallback() {
        @Override
        public void onUpdateInfoReceived(UpdateInfo info) {
            heard.add(info);
        }

        @Override
        public void onCancel() {
            heard.add("cancel");
        }

        @Override
        public void onStatusChanged(UpdateStatus status) {
            heard.add(status);
        }
    };
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = TestHost.start();
        // A new user of this test's app: never checked, no update SDK, network error or dialog yet,
        // the app-store mode of ysdkconf.ini.
        ReflectionHelpers.setField(SdkContext.getInstance(), "application", RuntimeEnvironment.getApplication());
        // A zero last-check time makes the first check in a test run instead of being skipped as
        // recent.
        ObjectStorage.putObject("check_self_update_last_time_key", 0L);
        ReflectionHelpers.setField(SelfUpdateManager.getInstance(), "updateRequested", false);
        ReflectionHelpers.setField(SelfUpdateManager.getInstance(), "networkError", false);
        ReflectionHelpers.setField(SelfUpdateManager.getInstance(), "updateDialog", null);
        ReflectionHelpers.setField(SelfUpdateManager.getInstance(), "sdkInitialized", false);
        mode(1);
    }

    /**
     * Writes straight into ConfigReader's static properties, so it must run before the check that
     * reads the mode.
     */
    private static void mode(int mode) {
        ((Properties) ReflectionHelpers.getStaticField(ConfigReader.class, "config"))
                .setProperty("YSDK_SELFUPDATE_MODE", String.valueOf(mode));
    }

    /**
     * Publishes a version of this package backed by a 1024*1024-byte file; the file is returned so
     * a test can delete it and make the download fail.
     */
    private File publish(int versionCode, int updateMethod) throws Exception {
        File apk = tmp.newFile();
        try (RandomAccessFile f = new RandomAccessFile(apk, "rw")) {
            f.setLength(1024 * 1024);
        }
        AppStoreServer.get().publishApp(activity.getPackageName(), versionCode, "1.1", updateMethod, apk);
        return apk;
    }

    /**
     * Downloading tests need this provider declared; without it a missing store leads to its web
     * page instead of a download.
     */
    private void addFileProvider() {
        shadowOf(activity.getPackageManager()).addProviderIfNotPresent(
                new ComponentName(activity.getPackageName(), "androidx.core.content.FileProvider"));
    }

    private UpdateDialog checkAndAwaitDialog() throws Exception {
        YSDKInnerApi.checkUpdate(activity, callback);
        // The check and the dialog arrive asynchronously, so the test polls until an UpdateDialog
        // is both the latest dialog and showing.
        TestHost.await(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog && ShadowDialog.getLatestDialog().isShowing());
        return (UpdateDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, String id) {
        return ((TextView) dialog.findViewById(ResUtil.getId(id))).getText().toString();
    }

    private static void click(Dialog dialog, String id) {
        dialog.findViewById(ResUtil.getId(id)).performClick();
    }

    private Intent awaitStarted() throws Exception {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the one found is kept in the
        // array to be returned.
        TestHost.await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void checkUpdateShowsSizeAndVersionAndKeepsTheCheckTime() throws Exception {
        publish(2, 1);
        UpdateDialog dialog = checkAndAwaitDialog();
        UpdateInfo info = (UpdateInfo) heard.get(0);
        assertEquals(UpdateState.needUpdate, info.getState());
        assertEquals(2, info.getVersionCode());
        // The size is the published file's 1048576 bytes, which the detail line shows as 1.0M next
        // to version name 1.1 and code 2.
        assertEquals(1024 * 1024, info.getApkSize());
        assertEquals("1.0M | 版本1.1.2", text(dialog, "com_tencent_ysdk_update_detail"));
        assertEquals("将通过应用宝更新，完成后请回到游戏", ShadowToast.getTextOfLatestToast());
        // The check time is saved in the object store and must lie within the last minute.
        assertTrue(System.currentTimeMillis() - (Long) ObjectStorage.getObject("check_self_update_last_time_key", 0L) < 60000);
        // another app installed meanwhile is not the app store
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
        ShadowLooper.idleMainLooper();
        assertNotEquals(UpdateState.installSuccess, ReflectionHelpers.getField(SelfUpdateManager.getInstance(), "yybDownloadState"));

        // Checked already: a second call in this run asks nothing.
        YSDKInnerApi.checkUpdate(activity, callback);
        ShadowLooper.idleMainLooper();
        assertEquals(1, heard.size());
    }

    @Test
    public void noNewerVersionTellsNoUpdateAndShowsNothing() throws Exception {
        // Version code 0 is not newer, so the callback gets noUpdate and no dialog appears.
        publish(0, 1);
        YSDKInnerApi.checkUpdate(activity, callback);
        TestHost.await(() -> !heard.isEmpty());
        assertEquals(UpdateState.noUpdate, ((UpdateInfo) heard.get(0)).getState());
        ShadowLooper.idleMainLooper();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void resumeChecksTwoSecondsLater() throws Exception {
        publish(2, 1);
        YSDKInnerApi.onResume(activity);
        // Advancing the main looper by 2 seconds runs the delayed check that onResume posted.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        TestHost.await(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
    }

    @Test
    public void appStoreInstalledOpensTheGamePage() throws Exception {
        PackageInfo store = new PackageInfo();
        store.packageName = TMYYBDownload.APP_STORE_PACKAGE;
        shadowOf(activity.getPackageManager()).installPackage(store);
        publish(2, 1);
        click(checkAndAwaitDialog(), "com_tencent_ysdk_update_ok");
        Intent intent = awaitStarted();
        // With the store installed, OK opens a market details URI for this package aimed at the
        // store package, and the updating status follows the info in heard.
        assertEquals("market://details?id=" + activity.getPackageName(), intent.getDataString());
        assertEquals(TMYYBDownload.APP_STORE_PACKAGE, intent.getPackage());
        assertEquals(UpdateStatus.updating, heard.get(1));
    }

    @Test
    public void appStoreMissingWithoutFileProviderOpensTheStorePage() throws Exception {
        publish(2, 1);
        click(checkAndAwaitDialog(), "com_tencent_ysdk_update_ok");
        // With no store and no FileProvider, OK opens the store's web page for this package.
        assertTrue(awaitStarted().getDataString().startsWith(
                "https://a.app.qq.com/o/simple.jsp?pkgname=" + activity.getPackageName()));
    }

    @Test
    public void appStoreMissingWithFileProviderDownloadsIt() throws Exception {
        addFileProvider();
        File store = tmp.newFile();
        try (RandomAccessFile f = new RandomAccessFile(store, "rw")) {
            f.setLength(100000);
        }
        // The store download URL is served this 100000-byte file, and the dialog's progress text
        // reaches 100% once it is fetched.
        AppStoreServer.get().publishFile("https://a.app.qq.com/o/myapp-down?g_f=YOUR_APP_ID&via=ANDROIDPT.OTHERS.YSDK_ZIGENGXIN", store);
        publish(2, 1);
        UpdateDialog dialog = checkAndAwaitDialog();
        click(dialog, "com_tencent_ysdk_update_ok");
        TestHost.await(() -> "100%".equals(text(dialog, "com_tencent_ysdk_update_progress_text")));
    }

    @Test
    public void directUpdateDownloadsTheApkAndPromptsTheInstall() throws Exception {
        // Mode 2 downloads the APK directly; the detail line adds a Wi-Fi suggestion and the toast
        // says the install will be prompted after the download.
        mode(2);
        addFileProvider();
        publish(2, 2);
        UpdateDialog dialog = checkAndAwaitDialog();
        assertEquals("1.0M | 版本1.1.2 | 建议切换Wi-Fi环境", text(dialog, "com_tencent_ysdk_update_detail"));
        assertEquals("下载完成后将提示安装", ShadowToast.getTextOfLatestToast());
        click(dialog, "com_tencent_ysdk_update_ok");
        Intent install = awaitStarted();
        // The install prompt is a started activity with the APK MIME type.
        assertEquals("application/vnd.android.package-archive", install.getType());
        TestHost.await(() -> ((UpdateInfo) heard.get(0)).getState() == UpdateState.downloadSuccess);
        assertEquals(100, ((ProgressBar) dialog.findViewById(ResUtil.getId("com_tencent_ysdk_update_progress"))).getProgress());
        // A true flag is stored under 1.12, which with this publish is version name 1.1 followed
        // by version code 2.
        assertEquals(true, ObjectStorage.getObject("1.12", false));
    }

    @Test
    public void failedDownloadShowsTheErrorAndSwitchesToTheAppStore() throws Exception {
        mode(2);
        addFileProvider();
        // Deleting the published file leaves the server nothing to serve, so the download fails.
        publish(3, 2).delete();
        UpdateDialog dialog = checkAndAwaitDialog();
        click(dialog, "com_tencent_ysdk_update_ok");
        TestHost.await(() -> "网络异常，请重试".equals(text(dialog, "com_tencent_ysdk_update_progress_text")));
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
        assertEquals(UpdateState.downloadFailed, ((UpdateInfo) heard.get(0)).getState());
        // After the failure the manager switches to updating through the store.
        assertTrue(SelfUpdateManager.isUseYYB());
    }

    @Test
    public void cancelTellsTheGameAndDestroysTheSdk() throws Exception {
        publish(2, 1);
        // Cancel reports "cancel" right after the info and sets sdkInitialized to false.
        click(checkAndAwaitDialog(), "com_tencent_ysdk_update_cancel");
        assertEquals("cancel", heard.get(1));
        assertEquals(false, ReflectionHelpers.getField(SelfUpdateManager.getInstance(), "sdkInitialized"));

        // a download that goes on after the cancel still reports its progress, now with no dialog
        ITMSelfUpdateListener apk = ReflectionHelpers.getField(SelfUpdateManager.getInstance(), "selfUpdateListener");
        YYBDownloadListener store = ReflectionHelpers.getField(SelfUpdateManager.getInstance(), "yybDownloadListener");
        apk.onDownloadAppProgressChanged(1, 2);
        store.onCheckDownloadYYBState("url", 4, 2, 2);
        store.onDownloadYYBProgressChanged("url", 1, 100);
        ShadowLooper.idleMainLooper();
        // The store state still moves to downloading from these listener events even though the
        // dialog is gone.
        assertEquals(UpdateState.downloading, ReflectionHelpers.getField(SelfUpdateManager.getInstance(), "yybDownloadState"));
    }
}
