/*
 * Holds one instruction parsed from a JSON object: an integer type and modal flag plus title,
 * message, URL, rule name and rule family strings, all read once in the constructor and exposed
 * through getters. Absent keys leave the defaults: type -1, modal 0 and null strings.
 */
package com.tencent.ysdk.module.antiaddiction.impl.model;

import androidx.annotation.NonNull;

import com.tencent.ysdk.libware.file.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleInstructionModel {

    private static final String PARAM_TYPE = "type";
    private static final String PARAM_TITLE = "title";
    private static final String PARAM_MSG = "msg";
    private static final String PARAM_URL = "url";
    private static final String PARAM_MODAL = "modal";
    private static final String PARAM_RULE_NAME = "ruleName";
    private static final String PARAM_RULE_FAMILY = "ruleFamily";

    /**
     * Stays -1 when the key is absent, the input is null or parsing fails before this key is
     * reached.
     */
    private int mType = -1;
    private String mTitle;
    private String mMsg;
    private String mUrl;
    private int mModal = 0;
    private String mRuleName;
    private String mRuleFamily;

    /**
     * Keys are read in a fixed order and one JSONException stops the rest, so fields parsed
     * earlier keep their values and later ones keep defaults; for example
     * {"title":"a","modal":"x"} gives title a, modal 0, and rule name and family null.
     */
    public SingleInstructionModel(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        try {
            if (jsonObject.has(PARAM_TYPE)) {
                mType = jsonObject.getInt(PARAM_TYPE);
            }
            if (jsonObject.has(PARAM_TITLE)) {
                mTitle = jsonObject.getString(PARAM_TITLE);
            }
            if (jsonObject.has(PARAM_MSG)) {
                mMsg = jsonObject.getString(PARAM_MSG);
            }
            if (jsonObject.has(PARAM_URL)) {
                mUrl = jsonObject.getString(PARAM_URL);
            }
            if (jsonObject.has(PARAM_MODAL)) {
                mModal = jsonObject.getInt(PARAM_MODAL);
            }
            if (jsonObject.has(PARAM_RULE_NAME)) {
                mRuleName = jsonObject.getString(PARAM_RULE_NAME);
            }
            if (jsonObject.has(PARAM_RULE_FAMILY)) {
                mRuleFamily = jsonObject.getString(PARAM_RULE_FAMILY);
            }
        } catch (JSONException e) {
            // The error is only logged; the caller still gets an object and cannot tell a partial
            // parse from a complete one.
            Logger.e("SingleInstructionModel parse json error");
        }
    }

    public int getModal() {
        return mModal;
    }

    public String getMsg() {
        return mMsg;
    }

    public String getRuleFamily() {
        return mRuleFamily;
    }

    public String getRuleName() {
        return mRuleName;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getType() {
        return mType;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * Formats every field, printing null for strings that were never set.
     */
    @NonNull
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("type=").append(mType).append(" title=").append(mTitle);
        builder.append(" msg=").append(mMsg);
        builder.append(" url=").append(mUrl);
        builder.append(" modal=").append(mModal);
        builder.append(" ruleName=").append(mRuleName);
        builder.append(" ruleFamily=").append(mRuleFamily);
        return builder.toString();
    }
}
