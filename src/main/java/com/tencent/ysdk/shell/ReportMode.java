package com.tencent.ysdk.shell;

/**
 * How a login result is reported; sent as the event's "mode" param.
 */
public enum ReportMode {
    /**
     * The only mode, so every report has this one.
     */
    Default
}
