// Stand-in for the app store protocol's SDK description (JCE struct).
package com.tencent.tmassistantbase.jce;

import com.qq.taf.jce.JceStruct;

public class SdkInfo extends JceStruct {
    public String name = "";
    public String versionName = "";
    public int versionCode;
    public String builderNum = "";
}
