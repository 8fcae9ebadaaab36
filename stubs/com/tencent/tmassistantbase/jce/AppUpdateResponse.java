// Stand-in for the app store's update check answer (JCE struct); updateMethod 0 means no update.
package com.tencent.tmassistantbase.jce;

import com.qq.taf.jce.JceStruct;

public class AppUpdateResponse extends JceStruct {
    public int updateMethod;
    public int versionCode;
    public String versionName = "";
    public long apkSize;
    public long patchSize;
    public String url = "";
}
