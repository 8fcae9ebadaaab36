// Stand-in for the app store protocol's request envelope (JCE struct): a head and the encoded body.
package com.tencent.tmassistantbase.jce;

import com.qq.taf.jce.JceStruct;

public class Request extends JceStruct {
    public Head head = new Head();
    public byte[] body;

    public static class Head extends JceStruct {
        public SdkInfo sdkInfo = new SdkInfo();
    }
}
