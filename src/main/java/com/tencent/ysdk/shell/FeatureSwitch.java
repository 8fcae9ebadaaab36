package com.tencent.ysdk.shell;

/**
 * The self-update feature switch: YSDK_SELFUPDATE_SWITCH in ysdkconf.ini, on unless set to false.
 */
public class FeatureSwitch {
    private static final FeatureSwitch instance = new FeatureSwitch();

    public static FeatureSwitch getInstance() {
        return instance;
    }

    public boolean isEnabled() {
        // An absent key counts as on. ConfigReader is asked on each call.
        return ConfigReader.getBoolean("YSDK_SELFUPDATE_SWITCH", true);
    }
}
