package com.tencent.ysdk.module.stat;

/**
 * The delayed-report API handed to the game.
 */
public interface IDelayReportApi {
}
