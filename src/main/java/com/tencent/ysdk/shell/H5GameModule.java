/*
 * Registers the h5game module and, on init, enables H5GameManager only when YSDK_H5GAME_SWITCH is
 * true; the switch defaults to off, and nothing here turns the manager off again.
 */
package com.tencent.ysdk.shell;

/**
 * @File: H5GameModule.java
 * @Desciption: H5小游戏模块
 */

public class H5GameModule extends BaseModule {

    public H5GameModule() {
        moduleName = "h5game";
    }

    @Override
    public void onInit() {
        super.onInit();
        boolean isOpen = ConfigReader.getBoolean("YSDK_H5GAME_SWITCH", false);
        //开关为true，开启小游戏功能
        if (isOpen) {
            H5GameManager.getInstance().enabled = true;
        } else {
            YsdkLogger.warn("YSDK H5GAME", "H5GameModule is closed");
        }
    }
}
