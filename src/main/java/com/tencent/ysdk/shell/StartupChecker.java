/*
 * Runs start-up checks and reports each problem through reportError. It first checks that the app
 * declares a fixed set of five Android permissions, then that YSDK_URL in the config is one of two
 * accepted server addresses.
 */
package com.tencent.ysdk.shell;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.ysdk.shell.framework.SdkContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * @className: StartupChecker
 * @classDescription: 初始化检查逻辑
 */
public class StartupChecker extends BaseChecker {

    private static void checkConfig() {
        String serverUrl = ConfigReader.getString("YSDK_URL", "");
        List<String> urls = new ArrayList<>();
        urls.add("https://ysdktest.qq.com");
        urls.add("https://ysdk.qq.com");
        // Exact string match, so a trailing slash, an http scheme or a missing setting (read as
        // the empty default) is reported as bad.
        if(!urls.contains(serverUrl)){            
            reportError("ysdkconf.ini: the YSDK_URL config is bad, u are usring:" + serverUrl);
        }
    }


    public static void runChecks() {       
        checkPermissions();
        checkConfig();
    }


    private static void checkPermissions() {
        String[] PERMISSIONS = {
                "android.permission.INTERNET",
                "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_PHONE_STATE",
                "android.permission.ACCESS_WIFI_STATE"};

        PackageManager pm = SdkContext.getInstance().getApplication().getPackageManager();
        String packageName = SdkContext.getInstance().getApplication().getPackageName();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            List permissions = Arrays.asList(packageInfo.requestedPermissions);
            // Each missing permission gets its own report and the loop continues. Only declared
            // (requested) permissions are checked, not whether they were granted.
            for (int i=0; i< PERMISSIONS.length;i++)
            {
                if(!permissions.contains(PERMISSIONS[i]))
                    reportError("Missing Android Permission " + PERMISSIONS[i]);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // A failed lookup of the app's own package is reported once and skips every permission
            // check.
            reportError("Check Permission:PackageManager.NameNotFoundException");
        }
    }
}
