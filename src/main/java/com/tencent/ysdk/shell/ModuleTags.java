/*
 * Holds the log tag under which the message box logs its failed requests.
 */
package com.tencent.ysdk.shell;

public class ModuleTags {
    public static final String TAG = "YSDK_ICON";
}
