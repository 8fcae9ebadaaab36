package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.msgbox.MsgItem;

/**
 * What the icon module offers to the rest of the SDK (the managers reach it through ModuleManager).
 */
public interface IconFeature {
    void createGameAssistant();

    void removeGameAssistant();

    String getIconVersion();

    /**
     * MsgBoxManager passes true while more messages wait after the one it just took.
     */
    void notifyStateChange(String openId, boolean needShowRedPoint);

    void showIconBubble(MsgItem item);
}
