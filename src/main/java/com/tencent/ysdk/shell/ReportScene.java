package com.tencent.ysdk.shell;

/**
 * Where in the SDK's UI a reported event happened; sent as the event's "scene" param.
 */
public enum ReportScene {
    /**
     * The only scene; ReportManager.send puts its name(), "FloatWindow", into the params.
     */
    FloatWindow
}
