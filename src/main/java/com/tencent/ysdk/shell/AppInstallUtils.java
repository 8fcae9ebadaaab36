/*
 * Answers whether particular packages are installed, and reads the version code of one of them,
 * using the package manager of the application held by SdkContext. Installed checks go through one
 * process-wide static cache, so the named wrappers share a single result per package name.
 */
package com.tencent.ysdk.shell;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.tencent.ysdk.shell.framework.SdkContext;

import java.util.HashMap;
import java.util.Map;

public class AppInstallUtils {

    /**
     * Keyed by package name, with value "1" or "0". Entries are added only when getPackageInfo
     * returns without throwing, and nothing here removes them, so a package uninstalled later
     * still reads "1".
     */
    private static final Map installCache = new HashMap();

    /**
     * 获取下载器的版本号
     * @return ≥0 已安装并查询到版本号 ; -1 未安装或获取版本号出现异常; -2 无法获取Application
     */
    public static int getDownloaderVersion() {
        // Starts at -2 so that a missing Application returns that code. Any exception from the
        // lookup, including the package being absent, turns it into -1.
        int versionCode = -2;
        Application application = SdkContext.getInstance().getApplication();
        if (application == null) {
            return versionCode;
        }
        try {
            PackageManager packageManager = application.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo("com.tencent.android.qqdownloader", 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            versionCode = -1;
        }
        return versionCode;
    }


    public static String isPackageInstalled(final String packageName) {
        String ret = "";
        // Null and empty names return "0" without touching the cache.
        if (TextUtils.isEmpty(packageName)) {
            return "0";
        }

        if (installCache.containsKey(packageName)) {
            return (String) installCache.get(packageName);
        }

        Application application = SdkContext.getInstance().getApplication();
        PackageManager packageManager = PackageManagerUtils.getPackageManager(application);

        try {
            if (packageManager.getPackageInfo(packageName, 0) != null) {
                ret = "1";
            } else {
                ret = "0";
            }
            installCache.put(packageName, ret);
        } catch (PackageManager.NameNotFoundException e) {
            // 未安装的结果不缓存
            ret = "0";
        }

        return ret;
    }

    public static String isMttInstalled() {
        return isPackageInstalled("com.tencent.mtt");
    }

    public static String isQqInstalled() {
        return isPackageInstalled("com.tencent.mobileqq");
    }

    public static String isQqLiveInstalled() {
        return isPackageInstalled("com.tencent.qqlive");
    }



    public static String isDownloaderInstalled() {
        return isPackageInstalled("com.tencent.android.qqdownloader");
    }
}
