/*
 * Checks that YSDKInnerApi's getters hand out the running manager singletons and that its device
 * helpers answer from Robolectric's shadows. Config requests go to a stub backend whose per-app
 * settings map the test fills; the result is applied asynchronously, so the test polls with
 * TestHost.await until the setting appears or clears.
 */
package com.tencent.ysdk.shell.framework;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.ViewGroup;

import com.tencent.ysdk.TestHost;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.cloud.ICloudSettingApi;
import com.tencent.ysdk.shell.CloudSettingManager;
import com.tencent.ysdk.shell.DelayReportManager;
import com.tencent.ysdk.shell.LaunchGiftManager;
import com.tencent.ysdk.shell.MsgBoxManager;
import com.tencent.ysdk.shell.PluginDownloadManager;
import com.tencent.ysdk.stub.backend.CloudRoutes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApiGettersTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = TestHost.start();
    }

    @Test
    public void gettersReturnTheLiveManagers() {
        assertSame(CloudSettingManager.getInstance(), YSDKInnerApi.getCloudSettingApiInstance());
        assertSame(DelayReportManager.getInstance(), YSDKInnerApi.getDelayReportApiInstance());
        assertSame(LaunchGiftManager.getInstance(), YSDKInnerApi.getLaunchGiftApiInstance());
        assertSame(PluginDownloadManager.getInstance(), YSDKInnerApi.getPluginDownloadApi());
        assertSame(MsgBoxManager.getInstance(), YSDKInnerApi.getMsgBoxApiInstance());
        // The QR presenter keeps the activity it was made for.
        assertSame(activity, YSDKInnerApi.getQRPresenter(activity).getActivity());
    }

    @Test
    public void sendConfigRequestKeepsTheBackendsSettings() throws Exception {
        // The stub backend answers by app id, so the map is keyed by the id the SDK context
        // reports.
        CloudRoutes.SETTINGS.put(SdkContext.getInstance().getAppId(), Collections.singletonMap("pay_switch", "on"));
        YSDKInnerApi.sendConfigRequest();
        ICloudSettingApi settings = YSDKInnerApi.getCloudSettingApiInstance();
        // Polled because the request completes asynchronously.
        TestHost.await(() -> "on".equals(settings.getSetting("pay_switch")));
        // An empty map on the next request removes the earlier setting rather than keeping it.
        CloudRoutes.SETTINGS.put(SdkContext.getInstance().getAppId(), Collections.emptyMap());
        YSDKInnerApi.sendConfigRequest();
        TestHost.await(() -> settings.getSetting("pay_switch") == null);
    }

    @Test
    public void debugIconIsShownOncePerWindow() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int before = decor.getChildCount();
        // A second call for the same window adds nothing, so the decor view gains exactly one
        // child.
        YSDKInnerApi.showDebugIcon(activity);
        YSDKInnerApi.showDebugIcon(activity);
        assertEquals(before + 1, decor.getChildCount());
    }

    @Test
    public void deviceQuestionsAnswerFromTheDevice() {
        // Robolectric's external storage is not mounted until its state is set, so the first
        // answer is false.
        assertFalse(YSDKInnerApi.isExternalStorageAvailable(activity));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(YSDKInnerApi.isExternalStorageAvailable(activity));

        // WX counts as installed only once a package with its name is in the package manager, and
        // its version is then that package's versionName; before that the version is empty.
        assertFalse(YSDKInnerApi.isPlatformInstalled(ePlatform.WX));
        assertEquals("", YSDKInnerApi.getPlatformAppVersion(ePlatform.WX));
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.versionName = "8.0.50";
        shadowOf(activity.getPackageManager()).installPackage(wx);
        assertTrue(YSDKInnerApi.isPlatformInstalled(ePlatform.WX));
        assertEquals("8.0.50", YSDKInnerApi.getPlatformAppVersion(ePlatform.WX));
    }
}
