/*
 * Builds the update dialog from layout and view ids that ResUtil looks up by name. It forwards the
 * two buttons and the back-key cancel to the listener field, which must be set before the dialog
 * is shown. The dialog has two states: the button row, or the progress bar with its text.
 * setProgress and a click on update show the second; refresh and onNetworkError go back to the
 * first.
 */
package com.tencent.ysdk.shell.framework.selfupdate;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.ysdk.shell.ResUtil;

/**
 * The update dialog: size and version, then either the update and cancel buttons or the download
 * progress.
 */
public class UpdateDialog extends Dialog {
    UpdateDialogListener listener;
    private final TextView detail;
    private final View buttons;
    private final ProgressBar progress;
    private final TextView progressText;

    public UpdateDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResUtil.getLayoutId("com_tencent_ysdk_update_dialog"));
        // Touches outside do not close the dialog; only the buttons or the back key do.
        setCanceledOnTouchOutside(false);
        detail = (TextView) findViewById(ResUtil.getId("com_tencent_ysdk_update_detail"));
        buttons = findViewById(ResUtil.getId("com_tencent_ysdk_update_buttons"));
        progress = (ProgressBar) findViewById(ResUtil.getId("com_tencent_ysdk_update_progress"));
        progressText = (TextView) findViewById(ResUtil.getId("com_tencent_ysdk_update_progress_text"));
        findViewById(ResUtil.getId("com_tencent_ysdk_update_ok")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the buttons for a bar at 0% before the listener starts the update, so
                // update cannot be pressed twice.
                setProgress(0);
                listener.onUpdateClicked();
            }
        });
        findViewById(ResUtil.getId("com_tencent_ysdk_update_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss, unlike cancel, does not run the cancel listener, so this path reports
                // only onCancelClicked.
                dismiss();
                listener.onCancelClicked();
            }
        });
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onCancel();
            }
        });
    }

    void setTitleDetail(String text) {
        detail.setText(text);
    }

    /** Shows the download progress, in percent, in place of the buttons. */
    void setProgress(float percent) {
        buttons.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);
        // The cast truncates: 42.9 shows as 42 on the bar and as "42%" in the text.
        progress.setProgress((int) percent);
        progressText.setText((int) percent + "%");
    }

    void setProgressText(String text) {
        progressText.setText(text);
    }

    /** Back to the buttons, so the user can choose again. */
    void refresh() {
        buttons.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);
    }

    void onNetworkError() {
        refresh();
        // refresh hides the text view, so it is shown again to carry the error message under the
        // restored buttons.
        progressText.setVisibility(View.VISIBLE);
        progressText.setText("网络异常，请重试");
    }
}
