/*
 * Sends each self-update step as one StatEventManager event. Only reportOpenAppStore adds a
 * parameter of its own: the type it is given.
 */
package com.tencent.ysdk.shell.framework.selfupdate;

import com.tencent.ysdk.shell.StatEventManager;

import java.util.HashMap;

/**
 * The self-update steps as analytics events.
 */
class UpdateReporter {

    static void reportDownloading() {
        report("YSDK_SELFUPDATE_DOWNLOADING", new HashMap<String, String>());
    }

    static void reportDownloadSuccess() {
        report("YSDK_SELFUPDATE_DOWNLOAD_SUCCESS", new HashMap<String, String>());
    }

    static void reportInstallStart() {
        report("YSDK_SELFUPDATE_INSTALL_START", new HashMap<String, String>());
    }

    static void reportInstallPrompt() {
        report("YSDK_SELFUPDATE_INSTALL_PROMPT", new HashMap<String, String>());
    }

    static void reportOpenAppStore(String type) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", type);
        report("YSDK_SELFUPDATE_OPEN_APPSTORE", params);
    }

    private static void report(String event, HashMap<String, String> params) {
        // Each event carries useAppStore from SelfUpdateManager.isUseYYB, read at send time. Every
        // caller passes a fresh map, so this put never reaches another event.
        params.put("useAppStore", String.valueOf(SelfUpdateManager.isUseYYB()));
        StatEventManager.getInstance().reportEvent(event, params, false);
    }
}
