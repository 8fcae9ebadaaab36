/*
 * Captures device facts once, as constants, when the class is first loaded.
 */
package com.tencent.ysdk.shell;

import android.os.Build;
import android.os.Environment;

/**
 * Facts of the running device that go into a report key.
 */
public final class EnvInfo {
    public static final String osName = "Android" + Build.VERSION.RELEASE;
    public static final int keyVersion = Build.VERSION.SDK_INT;
    public static final String cpuInfo = Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "NA";
    /**
     * Shifting by 20 gives whole megabytes, truncated, so a 512 MiB heap limit reads "512M".
     * Storage shifts by 30 to give whole gigabytes.
     */
    public static final String memoryInfo = (Runtime.getRuntime().maxMemory() >> 20) + "M";
    public static final String storageInfo = (Environment.getDataDirectory().getTotalSpace() >> 30) + "G";
    public static final String netInfo = "NA";
}
