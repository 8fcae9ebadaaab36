// Stand-in for the app store SDK's APK helpers: read an APK's package, prompt its install.
package com.tencent.tmassistantbase.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Build;

import java.io.File;

public class ApkUtils {

    public static boolean isVivo() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static String getApkPackageName(Context context, String apkPath) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        return info == null ? null : info.packageName;
    }

    /** Opens the system installer; the file goes through the host's androidx FileProvider when it has one. */
    public static void installApk(Context context, String apkPath) {
        File file = new File(apkPath);
        Uri uri = Uri.fromFile(file);
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
            for (ProviderInfo p : pi.providers == null ? new ProviderInfo[0] : pi.providers) {
                if ("androidx.core.content.FileProvider".equals(p.name)) {
                    uri = (Uri) Class.forName(p.name).getMethod("getUriForFile", Context.class, String.class, File.class)
                            .invoke(null, context, p.authority, file);
                }
            }
        } catch (Exception e) {
            XLog.e("ApkUtils", "no FileProvider uri: " + e);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
