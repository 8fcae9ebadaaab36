package com.tencent.ysdk.shell;

/**
 * A part of the SDK that ModuleManager creates, names and starts. Subclasses set moduleName in
 * their constructor and do their start work in onInit.
 */
public class BaseModule {
    /**
     * Empty until a subclass constructor sets it.
     */
    protected String moduleName = "";

    public String getModuleName() {
        return moduleName;
    }

    /**
     * Called once by ModuleManager after the module is created.
     */
    public void init() {
        // initModule runs before onInit, so the module is logged before the subclass does its
        // start work.
        initModule();
        onInit();
    }

    protected void initModule() {
        YsdkLogger.debug("YSDK_MODULE", "init module " + moduleName);
    }

    public void onInit() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
