/*
 * Wraps the backend's JSON object and reads each field on access through JSONObject's opt getters,
 * so a missing key gives a default instead of an exception. The bubble command is the only value
 * set locally.
 */
package com.tencent.ysdk.module.msgbox;

import com.tencent.ysdk.module.icon.IBubbleCommand;

import org.json.JSONObject;

/**
 * One message-box message as the backend sends it, plus the command run when its bubble closes.
 */
public class MsgItem {
    private final JSONObject json;
    private IBubbleCommand bubbleCommand;

    public MsgItem(JSONObject json) {
        this.json = json;
    }

    public String getMessageId() {
        // optString gives an empty string for a missing key, here and in every other string
        // getter.
        return json.optString("msg_id");
    }

    public String getSceneId() {
        return json.optString("scene_id");
    }

    public String getBussinessId() {
        return json.optString("business_id");
    }

    public String getText() {
        return json.optString("text");
    }

    public String getPushButtonText() {
        return json.optString("button_text");
    }

    public String getPushButtonUrl() {
        return json.optString("button_url");
    }

    public String getBgPicUrl() {
        return json.optString("bg_pic_url");
    }

    public int getShowDelaySec() {
        // Without show_delay_sec the delay is 5 seconds; a value that cannot be read as a number
        // also yields 5.
        return json.optInt("show_delay_sec", 5);
    }

    public boolean isAutoDismiss() {
        // A missing key reads as false.
        return json.optBoolean("auto_dismiss");
    }

    public IBubbleCommand getBubbleCommand() {
        return bubbleCommand;
    }

    public void setBubbleCommand(IBubbleCommand bubbleCommand) {
        this.bubbleCommand = bubbleCommand;
    }
}
