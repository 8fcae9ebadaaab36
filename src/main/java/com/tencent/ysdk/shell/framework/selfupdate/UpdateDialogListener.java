package com.tencent.ysdk.shell.framework.selfupdate;

/**
 * The update dialog's buttons, and its cancel by the back key.
 */
public interface UpdateDialogListener {
    void onCancelClicked();

    void onUpdateClicked();

    /**
     * Back key only; the cancel button calls onCancelClicked instead.
     */
    void onCancel();
}
