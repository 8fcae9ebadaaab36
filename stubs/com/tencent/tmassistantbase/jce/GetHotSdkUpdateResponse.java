// Stand-in for the app store's SDK patch answer (JCE struct): an empty url means no patch.
package com.tencent.tmassistantbase.jce;

import com.qq.taf.jce.JceStruct;

public class GetHotSdkUpdateResponse extends JceStruct {
    public String url = "";
    public String entryClass = "";
    public SdkInfo sdkInfo = new SdkInfo();
}
