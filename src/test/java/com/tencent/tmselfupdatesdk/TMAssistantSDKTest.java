/*
 * Runs the self-update SDK's public entry points under Robolectric against AppStoreServer, which
 * serves the files, apps and patches each test publishes. The tests cover a plain download from
 * start to cancel, and downloads through the app store before and after its package is installed.
 * They also cover checking and downloading another app's update, and the patch path: fetching a
 * delivered patch, falling back to built-in answers when a patch can't load or throws, and keeping
 * a patch that is still current. Asynchronous results are awaited through TestHost.await, and
 * static singletons are reset by reflection so each test starts from a known state.
 */
package com.tencent.tmselfupdatesdk;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.tencent.tmassistantbase.aidl.TMAssistantDownloadTaskInfo;
import com.tencent.tmassistantbase.util.GlobalUtil;
import com.tencent.tmdownloader.sdkdownload.TMSDKDownload;
import com.tencent.tmdownloader.yybdownload.ITMAssistantCallBackListener;
import com.tencent.tmdownloader.yybdownload.TMAssistantCallYYBParamStruct;
import com.tencent.tmdownloader.yybdownload.TMYYBDownload;
import com.tencent.tmselfupdatesdk.entry.TMAssistantSDKImpl;
import com.tencent.tmselfupdatesdk.model.TMAppUpdateInfo;
import com.tencent.tmselfupdatesdk.patch.PatchInfo;
import com.tencent.tmselfupdatesdk.patch.PatchManager;
import com.tencent.ydkbeacon.event.open.BeaconEvent;
import com.tencent.ydkbeacon.event.open.BeaconReport;
import com.tencent.ysdk.TestHost;
import com.tencent.ysdk.stub.appstore.AppStoreServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.tools.ToolProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TMAssistantSDKTest {
    /**
     * Each test's files and download folder live here and are removed after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Listener callbacks add to this, possibly off the test thread, while TestHost.await polls it;
     * hence the synchronized list.
     */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Robolectric's application for the running test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private TMAssistantSDK sdk;

    @Before
    public void setUp() {
        // A fresh process: the proxy keeps the first context it is given.
        ReflectionHelpers.setStaticField(TMAssistantSDK.class, "instance", null);
        // get() after the reset builds a new instance for this test.
        sdk = TMAssistantSDK.get();
    }

    /**
     * Makes a file of exactly size bytes and publishes it under url; returning the url lets a
     * caller publish and keep the address in one line.
     */
    private String publish(String url, int size) throws Exception {
        File file = tmp.newFile();
        try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
            f.setLength(size);
        }
        AppStoreServer.get().publishFile(url, file);
        return url;
    }

    private void installAppStore() {
        PackageInfo store = new PackageInfo();
        // Only the package name is set; registering it with the shadow package manager is enough
        // for the SDK's installed checks to see the app store.
        store.packageName = TMYYBDownload.APP_STORE_PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(store);
    }

    /** A patch as loaded, whose loader hands back the host's classes (a dex loads on no host here). */
    private PatchInfo hostPatch(Class<?> entry) {
        PatchInfo patch = new PatchInfo();
        // LoaderInfo is built by reflection from the entry class's own loader and the class
        // itself, so calls through the patch reach that host class.
        patch.loaderInfo = ReflectionHelpers.callConstructor(PatchInfo.LoaderInfo.class,
                ClassParameter.from(ClassLoader.class, entry.getClassLoader()), ClassParameter.from(Class.class, entry));
        return patch;
    }

    @Test
    public void downloadCompletesWithItsStatesAndCanBeCancelled() throws Exception {
        // 50000 bytes, so the final progress event reads 50000/50000.
        String url = publish("http://files.example/a.bin", 50000);
        sdk.initDownloader(app);
        IDownloadStateListener listener = new IDownloadStateListener() {
            @Override
            public void onDownloadProgressChanged(String u, long received, long total) {
                heard.add("progress " + received + "/" + total);
            }

            @Override
            public void onDownloadStateChanged(String u, int state, int errCode, String errMsg) {
                heard.add("state " + state);
            }

            @Override
            public void onDownloadSDKServiceInvalid() {
            }
        };
        // Registered before the start, so the first state change is heard.
        assertTrue(sdk.registerDownloadStateListener(listener));
        assertEquals(0, sdk.startDownloadTask(url, "a.bin", tmp.getRoot().getPath(), new Bundle()));
        // Waits for state 4. After it, the task reads state 4, the file has its full length and
        // isAllDownloadFinished is true.
        TestHost.await(() -> heard.contains("state 4"));
        // The first callback is a state change to 2, ahead of any progress.
        assertEquals("state 2", heard.get(0));
        assertTrue(heard.contains("progress 50000/50000"));
        TMAssistantDownloadTaskInfo info = sdk.getDownloadTaskState(url);
        assertEquals(4, info.mState);
        assertEquals(new File(tmp.getRoot(), "a.bin").length(), 50000);
        assertTrue(sdk.isAllDownloadFinished());
        // Starting the same URL again after it finished returns 4, not the 0 of the first start.
        assertEquals(4, sdk.startDownloadTask(url, "a.bin", tmp.getRoot().getPath(), new Bundle()));

        // Cancel is checked without waiting: state 6 is already heard, the file is deleted and the
        // task is gone.
        sdk.cancelDownloadTask(url);
        assertTrue(heard.contains("state 6"));
        assertFalse(new File(tmp.getRoot(), "a.bin").exists());
        assertNull(sdk.getDownloadTaskState(url));

        // Wi-Fi only, off Wi-Fi: the task waits paused.
        sdk.setDownloadSDKWifiOnly(true);
        // Same URL as the cancelled task, whose state is gone, started through the overload that
        // takes no save folder.
        sdk.startDownloadTask(url, "b.bin", new Bundle());
        assertEquals(3, sdk.getDownloadTaskState(url).mState);
        // Wi-Fi only is turned off again and the listener removed before the test ends.
        sdk.setDownloadSDKWifiOnly(false);
        assertTrue(sdk.unRegisterDownloadTaskListener(listener));
    }

    @Test
    public void appStoreCallsFollowWhetherTheAppStoreIsInstalled() throws Exception {
        // The call-YYB API initialises even though no app store is installed yet.
        assertEquals(0, sdk.initTMAssistantCallYYBApi(app));
        ITMAssistantCallBackListener listener = new ITMAssistantCallBackListener() {
            @Override
            public void OnDownloadTaskProgressChanged(TMAssistantCallYYBParamStruct param, long received, long total) {
            }

            @Override
            public void OnDownloadTaskStateChanged(TMAssistantCallYYBParamStruct param, int state, int errorCode, String errorMsg) {
                heard.add(param.taskPackageName + " " + state);
            }

            @Override
            public void OnQQDownloaderInvalid() {
                heard.add("invalid");
            }

            @Override
            public void OnServiceFree() {
            }

            @Override
            public void onTaskInstallStateChanged(TMAssistantCallYYBParamStruct param, int state) {
            }
        };
        assertTrue(sdk.registerCallYYBListener(listener));
        String url = publish("http://files.example/game.obb", 20000);
        // Before installAppStore the package manager has no app store, so file download through it
        // is reported unsupported.
        assertFalse(sdk.isYYBSupportFileDownload());
        // With no app store, the listener is told through OnQQDownloaderInvalid, which records
        // "invalid" first.
        sdk.startDownloadFileByYYB(url, null);
        assertEquals("invalid", heard.get(0));

        installAppStore();
        assertTrue(sdk.isYYBSupportFileDownload());
        // The taskPackageName entry names the task, and the state callback reports it back as the
        // first word of what it records.
        sdk.startDownloadFileByYYB(url, Collections.singletonMap("taskPackageName", "com.example.game"));
        TestHost.await(() -> heard.contains("com.example.game 4"));
        TMAssistantCallYYBParamStruct param = new TMAssistantCallYYBParamStruct();
        param.taskPackageName = "com.example.game";
        // The task can be looked up by package name through the param, or by URL, which gives the
        // published length of 20000.
        assertEquals(4, sdk.getYYBDownloadTaskState(param).mState);
        assertEquals(20000, sdk.getYYBDownloadTaskState(url).mTotalDataLen);

        // Opens the app's detail page in the app store: the started intent carries the package
        // name and is addressed to the app store package.
        sdk.startToAppDetail(app, param, true, true, 0);
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.example.game", detail.getDataString());
        assertEquals(TMYYBDownload.APP_STORE_PACKAGE, detail.getPackage());
        // The web view call starts an activity whose data is the given URL, unchanged.
        sdk.startToWebView(app, "https://store.example/page");
        assertEquals("https://store.example/page", shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(sdk.unregisterCallYYBListener(listener));
    }

    @Test
    public void appUpdateChecksAndDownloadsTheNewerVersion() throws Exception {
        File apk = tmp.newFile();
        try (RandomAccessFile f = new RandomAccessFile(apk, "rw")) {
            f.setLength(30000);
        }
        // Publishes an update for another package; the check below reads version code 5 and size
        // 30000 back from it.
        AppStoreServer.get().publishApp("com.example.other", 5, "5.0", 1, apk);
        sdk.initDownloader(app);
        final List<TMAppUpdateInfo> checked = new ArrayList<>();
        sdk.registerAppUpdateListener(new ITMAppUpdateListener() {
            @Override
            public void onCheckAppUpdateFinished(ArrayList<TMAppUpdateInfo> infoList) {
                checked.addAll(infoList);
            }

            @Override
            public void onAppUpdateProgressChanged(TMAppUpdateInfo info, long received, long total) {
            }

            @Override
            public void onAppUpdateStateChanged(TMAppUpdateInfo info, int state, int errorCode, String errorMsg) {
                heard.add(info.packageName + " " + state);
            }
        });
        TMAppUpdateInfo info = new TMAppUpdateInfo();
        info.packageName = "com.example.other";
        ArrayList<TMAppUpdateInfo> list = new ArrayList<>(Collections.singletonList(info));
        // Only packageName is filled in; the check fills newVersionCode and newApkSize.
        sdk.checkAppUpdate(list);
        TestHost.await(() -> !checked.isEmpty());
        assertEquals(5, checked.get(0).newVersionCode);
        assertEquals(30000, checked.get(0).newApkSize);

        // Starts the update of the same list. Once it reaches state 4, the next started activity
        // has the APK mime type, which is the install step.
        sdk.startAppUpdate(list);
        TestHost.await(() -> heard.contains("com.example.other 4"));
        assertEquals(4, sdk.getAppUpdateState(info).mState);
        assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
    }

    @Test
    public void deliveredPatchIsFetchedAndOneThatCannotLoadLeavesCallsBuiltIn() throws Exception {
        // A patch of plain classes: its entry answers true where the built-in one answers false.
        File src = new File(tmp.newFolder("patch"), "Sdk.java");
        // The patch's class is patch.Sdk, the name passed to publishPatch below.
        Files.write(src.toPath(), ("package patch; public class Sdk { public static Sdk get() { return new Sdk(); }"
                + " public boolean isYYBSupportFileDownload() { return true; } }").getBytes());
        // The JDK's system compiler returns 0 on success and writes Sdk.class beside the source.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, src.getPath()));
        File jar = tmp.newFile("patch.jar");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            // The entry path matches the class's package, so the jar holds a plain class file and
            // no dex.
            out.putNextEntry(new ZipEntry("patch/Sdk.class"));
            out.write(Files.readAllBytes(new File(src.getParentFile(), "Sdk.class").toPath()));
        }
        // Newer than the fixed values (3081, build 2023) the check reports while no patch is kept.
        AppStoreServer.get().publishPatch("selfUpdate", "3.0.11", 3081, 2024, "patch.Sdk", jar);
        // Started so the test can read the events it records.
        BeaconReport.getInstance().start(app, "key", null);
        // Resetting the manager makes init run the start-up patch check again.
        ReflectionHelpers.setStaticField(PatchManager.class, "instance", null);
        sdk.initTMAssistantCallYYBApi(app);
        final List<BeaconEvent> events = BeaconReport.getInstance().events;
        TestHost.await(() -> events.stream().anyMatch(e -> "PatchLoaded".equals(e.code)));
        // The fetched jar is kept in the app's tmselfupdate_patch folder as
        // versionCode_buildNo.jar, here 3081_2024.jar.
        File fetched = new File(app.getDir("tmselfupdate_patch", 0), "3081_2024.jar");
        assertEquals(jar.length(), fetched.length());
        BeaconEvent loaded = events.stream().filter(e -> "PatchLoaded".equals(e.code)).findFirst().get();
        // The jar holds no dex, so loading fails and is reported that way, even though the fetch
        // itself completed.
        assertFalse(loaded.succeed);
        // With no patch loaded and no app store installed, the built-in answer false stands.
        assertFalse(sdk.isYYBSupportFileDownload());
    }

    @Test
    public void patchThatThrowsAnswersWithTheBuiltInResult() {
        // As after the start-up check, which found no patch.
        PatchManager patches = new PatchManager();
        ReflectionHelpers.setField(patches, "checked", true);
        // Installed as the static instance, so the SDK consults this manager.
        ReflectionHelpers.setStaticField(PatchManager.class, "instance", patches);
        GlobalUtil.getInstance().setContext(app);
        sdk.initTMAssistantCallYYBApi(app);
        // The app store is installed, so the built-in answer for isYYBSupportFileDownload is true.
        installAppStore();
        // PatchManager has none of the SDK's methods: every call on this patch throws.
        ReflectionHelpers.setField(patches, "patchInfo", hostPatch(PatchManager.class));
        // The patched call throws, and the SDK answers with the built-in true instead.
        assertTrue(sdk.isYYBSupportFileDownload());
    }

    @Test
    public void patchStillCurrentStaysLoaded() throws Exception {
        // Published with the same version code and build number as the held patch below.
        AppStoreServer.get().publishPatch("selfUpdate", "3.0.11", 3081, 2025, "patch.Sdk", tmp.newFile());
        PatchInfo held = hostPatch(TMAssistantSDKImpl.class);
        held.sdkName = "selfUpdate";
        held.versionCode = 3081;
        held.buildNo = 2025;
        // The path follows the versionCode_buildNo.jar naming that a fetched patch gets.
        held.path = new File(app.getDir("tmselfupdate_patch", 0), "3081_2025.jar").getPath();
        PatchManager patches = new PatchManager();
        ReflectionHelpers.setField(patches, "patchInfo", held);
        // This call starts the check against the app store; its result is not read.
        patches.getPatchInfo(app);
        // The check asks the app store on a PostHttpRequest thread.
        TestHost.await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> "PostHttpRequest".equals(t.getName())));
        // The same object comes back, so the check kept the held patch rather than replacing it.
        assertSame(held, patches.getPatchInfo(app));
        // The held patch is not downloaded again.
        assertNull(TMSDKDownload.get().getDownloadTaskStateInternal("", AppStoreServer.get().getUrl() + "file/patch-3081-2025.jar"));
    }
}
