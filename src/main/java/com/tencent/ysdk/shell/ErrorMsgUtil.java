package com.tencent.ysdk.shell;

public class ErrorMsgUtil {
    /**
     * The message logged when an API is called but the module that serves it is not loaded.
     */
    public static String buildErrorMsg(String methodName) {
        // The method name leads, so the log line says which API failed.
        return methodName + " fail: the module is not loaded, check the YSDK init";
    }
}
