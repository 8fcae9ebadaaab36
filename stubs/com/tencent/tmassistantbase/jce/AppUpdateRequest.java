// Stand-in for the app store's update check request (JCE struct): an installed package and its version.
package com.tencent.tmassistantbase.jce;

import com.qq.taf.jce.JceStruct;

public class AppUpdateRequest extends JceStruct {
    public String packageName;
    public int versionCode;
}
