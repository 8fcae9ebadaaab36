package com.tencent.tmselfupdatesdk.patch;

/**
 * An SDK patch: its version, its jar, and once loaded its class loader and entry class. The
 * proxy marks which parts of the patch it has initialized.
 */
public class PatchInfo {
    public String sdkName;
    public String versionName;
    public int versionCode;
    public int buildNo;
    public String entryClassName;
    public String path;
    /**
     * Null until load succeeds. getPatchInfo hands out no patch without it.
     */
    public LoaderInfo loaderInfo;
    public boolean isSelfUpdateInited;
    public boolean isDownloadSDKInited;
    public boolean isCallYYBInited;
    /**
     * Once either flag is set, getPatchInfo returns null for this patch.
     */
    public boolean hasException;
    public boolean hasReverted;

    public static class LoaderInfo {
        public final ClassLoader patchClassLoader;
        public final Class<?> entryClass;

        LoaderInfo(ClassLoader patchClassLoader, Class<?> entryClass) {
            this.patchClassLoader = patchClassLoader;
            this.entryClass = entryClass;
        }
    }
}
