package com.tencent.ysdk.module.antiaddiction.model;

import com.tencent.ysdk.module.antiaddiction.impl.model.SingleInstructionModel;

/**
 * One instruction of the backend, as the game hears it and reports it carried out.
 */
public class AntiAddictRet {
    public int type;
    public String title;
    public String msg;
    public int modal;
    public String ruleName;

    /**
     * Values are copied once, so later changes to the model don't show here.
     */
    public AntiAddictRet(SingleInstructionModel model) {
        type = model.getType();
        title = model.getTitle();
        msg = model.getMsg();
        modal = model.getModal();
        ruleName = model.getRuleName();
    }

    @Override
    public String toString() {
        return "AntiAddictRet{type=" + type + ", title='" + title + "', msg='" + msg + "', modal=" + modal
                + ", ruleName='" + ruleName + "'}";
    }
}
