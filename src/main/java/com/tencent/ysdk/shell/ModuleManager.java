package com.tencent.ysdk.shell;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Creates the SDK's modules in start order, keeps them by name and passes the lifecycle on.
 */
public class ModuleManager {
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance.
     */
    private static volatile ModuleManager instance;
    private final Map<String, BaseModule> modules = new LinkedHashMap<>();

    public static ModuleManager getInstance() {
        if (instance == null) {
            synchronized (ModuleManager.class) {
                if (instance == null) {
                    instance = new ModuleManager();
                }
            }
        }
        return instance;
    }

    /**
     * Reporting comes first so the others can report while they start; the user module comes
     * after the platform modules it routes to.
     */
    public synchronized void init() {
        // Second and later calls do nothing, so modules are created and started once.
        if (!modules.isEmpty()) {
            return;
        }
        BaseModule[] created = {new StatModule(), new BuglyModule(), new QqLoginModule(), new WxLoginModule(),
                new PhoneLoginModule(), new FreeLoginUserModule(), new UserLoginImpl(), new ShareModule(),
                new IconModule(), new H5GameModule()};
        // Every module is registered before any init runs, so one can look up another during its
        // init.
        for (BaseModule module : created) {
            modules.put(module.getModuleName(), module);
        }
        for (BaseModule module : created) {
            module.init();
        }
    }

    public BaseModule getModule(String name) {
        return modules.get(name);
    }

    /**
     * LinkedHashMap keeps start order for every lifecycle call.
     */
    public void onResume() {
        for (BaseModule module : modules.values()) {
            module.onResume();
        }
    }

    public void onPause() {
        for (BaseModule module : modules.values()) {
            module.onPause();
        }
    }

    public void onDestroy() {
        for (BaseModule module : modules.values()) {
            module.onDestroy();
        }
    }
}
