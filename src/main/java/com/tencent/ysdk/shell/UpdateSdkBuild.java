package com.tencent.ysdk.shell;

/**
 * The update SDK's build, sent with its install reports: its version name and build number.
 */
public class UpdateSdkBuild {
    public static final String VERSION_NAME = com.tencent.ysdk.shell.framework.SdkContext.SDK_VERSION;
    /**
     * Fixed here, while VERSION_NAME follows the SDK's version.
     */
    public static final int BUILD_NO = 1;
}
