// Stand-in for the app store downloader's constants: task states and the extras keys of a task.
package com.tencent.tmdownloader.sdkdownload.downloadclient;

public class TMAssistantDownloadConst {
    public static final int DOWNLOAD_SDK_STATE_DOWNLOADING = 2;
    public static final int DOWNLOAD_SDK_STATE_PAUSED = 3;
    public static final int DOWNLOAD_SDK_STATE_SUCCEED = 4;
    public static final int DOWNLOAD_SDK_STATE_FAILED = 5;
    public static final int DOWNLOAD_SDK_STATE_DELETE = 6;

    public static final String PARAM_APPID = "appId";
    public static final String PARAM_TASK_PACKNAME = "taskPackageName";
    public static final String PARAM_CHANNELID = "channelId";
    public static final String PARAM_VIA = "via";
    public static final String PARAM_DOWNLOADTYPE = "downloadType";
}
