package com.tencent.ysdk.shell;

/**
 * Whether the host's login info has been tried and may still log a user in. After a logout the
 * info is spent until the host hands new info.
 */
public class CgLoginState {
    private final CgInfo cgInfo;
    private boolean checked;
    private boolean spent;

    public CgLoginState(CgInfo cgInfo) {
        this.cgInfo = cgInfo;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * reset(true) after a logout marks the info spent, while reset(false) lets new info log in
     * once it is checked again.
     */
    public void reset(boolean spent) {
        this.checked = false;
        this.spent = spent;
    }

    public boolean isValid() {
        // All three must hold: the info was tried, is not spent, and names a user with a token.
        return checked && !spent && CgInfo.isValid(cgInfo);
    }
}
