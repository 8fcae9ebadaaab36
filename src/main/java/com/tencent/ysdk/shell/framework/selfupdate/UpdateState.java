package com.tencent.ysdk.shell.framework.selfupdate;

/**
 * Where the game's update (or the app store's download) stands.
 */
public enum UpdateState {
    /**
     * The names, unknow as written, appear in UpdateInfo.toString.
     */
    unknow, noUpdate, needUpdate, downloading, downloadSuccess, downloadFailed, composing, composeFailed,
    beginInstall, installSuccess
}
