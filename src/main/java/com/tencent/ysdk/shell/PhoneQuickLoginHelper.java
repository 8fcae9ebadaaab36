package com.tencent.ysdk.shell;

import com.tencent.ysdk.shell.framework.SdkContext;

/**
 * Whether the phone number can be picked in one step: the carrier sees it only over mobile data.
 */
public class PhoneQuickLoginHelper {
    private static final PhoneQuickLoginHelper INSTANCE = new PhoneQuickLoginHelper();

    public static PhoneQuickLoginHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 0 no network, 1 WiFi, 2 mobile.
     */
    public int getNetworkType() {
        return SpeedAccSupport.getNetworkType(SdkContext.getInstance().getContext());
    }

    /**
     * Only mobile data (2) allows a quick pick; WiFi (1) and no network (0) both give false.
     */
    public boolean canQuickPick(int networkType) {
        return networkType == 2;
    }
}
