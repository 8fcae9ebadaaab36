package com.tencent.ysdk.shell;

import java.util.Map;

/**
 * What the `stat` module offers the reporters: events go through it to the analytics SDK.
 */
public interface ErrorCategory {
    String getExtraInfo();

    boolean reportSimpleEvent(String eventName, Map params, boolean isSuccessful);

    /**
     * ErrorReporter always passes elapsed -1, adv null and itemizedReport true.
     */
    boolean reportEvent(String eventName, boolean eventSucceed, long time, long elapsed, Map params, Map adv,
                        boolean itemizedReport);

    interface IconErrorCode {
        int ICON_CONFIG_RESPONSE_NULL = 1001;
    }
}
