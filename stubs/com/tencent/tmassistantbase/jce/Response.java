// Stand-in for the app store protocol's response envelope (JCE struct).
package com.tencent.tmassistantbase.jce;

import com.qq.taf.jce.JceStruct;

public class Response extends JceStruct {
    public byte[] body;
}
