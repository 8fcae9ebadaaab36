package com.tencent.ysdk.shell;

/**
 * Names the menu tab a report comes from.
 */
public interface TabTagProvider {
    String getTag();
}
