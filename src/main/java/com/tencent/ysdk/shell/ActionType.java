package com.tencent.ysdk.shell;

/**
 * What the user did for a reported event; sent as the event's "action" param.
 */
public enum ActionType {
    Default, Click, Show
}
