package com.tencent.ysdk.shell;

/**
 * The update SDK's build, sent with its install reports: version name f and build number b_3.
 */
public class lo {
    public static final String f = com.tencent.ysdk.shell.framework.SdkContext.SDK_VERSION;
    public static final int b_3 = 1;
}
