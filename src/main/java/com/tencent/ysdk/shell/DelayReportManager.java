/*
 * Holds the single eagerly created instance through which the delayed-report API is reached.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.stat.IDelayReportApi;

/**
 * The SDK's one delayed-report API.
 */
public class DelayReportManager implements IDelayReportApi {
    private static final DelayReportManager INSTANCE = new DelayReportManager();

    public static DelayReportManager getInstance() {
        return INSTANCE;
    }
}
