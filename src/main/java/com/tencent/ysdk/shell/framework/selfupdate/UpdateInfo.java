/*
 * Carries one offered update: sizes, download URL and version, all fixed at construction, plus a
 * state the download moves along through setState. Only the state, APK size and version have
 * getters; patchSize and downloadUrl appear only in toString.
 */
package com.tencent.ysdk.shell.framework.selfupdate;

/**
 * The game's update as the app store offers it; its state follows the download.
 */
public class UpdateInfo {
    private UpdateState state;
    private final long apkSize;
    private final long patchSize;
    private final String downloadUrl;
    private final String versionName;
    private final int versionCode;

    public UpdateInfo(UpdateState state, long apkSize, long patchSize, String downloadUrl, String versionName, int versionCode) {
        this.state = state;
        this.apkSize = apkSize;
        this.patchSize = patchSize;
        this.downloadUrl = downloadUrl;
        this.versionName = versionName;
        this.versionCode = versionCode;
    }

    public UpdateState getState() {
        return state;
    }

    public void setState(UpdateState state) {
        this.state = state;
    }

    public long getApkSize() {
        return apkSize;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    @Override
    public String toString() {
        // Joins name and code with a dot: versionName "2.1" and versionCode 35 print as
        // version=2.1.35.
        return "UpdateInfo{state=" + state + ", apkSize=" + apkSize + ", patchSize=" + patchSize + ", url=" + downloadUrl
                + ", version=" + versionName + "." + versionCode + "}";
    }
}
