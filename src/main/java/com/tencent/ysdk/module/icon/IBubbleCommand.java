package com.tencent.ysdk.module.icon;

/**
 * Runs when a bubble shown next to the icon goes away.
 */
public interface IBubbleCommand {
    /**
     * MsgItem holds one such command per message.
     */
    void execute();
}
