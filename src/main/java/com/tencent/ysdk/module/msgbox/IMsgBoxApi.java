package com.tencent.ysdk.module.msgbox;

/**
 * The game's handle on the message box.
 */
public interface IMsgBoxApi {
}
