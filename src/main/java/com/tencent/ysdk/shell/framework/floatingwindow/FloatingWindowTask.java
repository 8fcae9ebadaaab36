package com.tencent.ysdk.shell.framework.floatingwindow;

/**
 * A change to the SDK's floating windows; the manager runs them one after another on the UI thread.
 * The type names what kind of window the task touches (1 the icon, 2 the menu).
 */
public abstract class FloatingWindowTask {
    /**
     * Set once; package-private so the manager can log it before executing.
     */
    final int type;

    public FloatingWindowTask(int type) {
        this.type = type;
    }

    protected abstract void execute();
}
