package com.tencent.ysdk.shell;

import android.view.View;

/**
 * A menu tab page that the menu shows itself.
 */
public interface AccelerateViewHolder {
    View getView();

    /**
     * Tells the page whether the menu window is now shown or hidden.
     */
    void onWindowShown(boolean shown);
}
