/*
 * Answers immersive-icon calls through the module registered as "icon". getIconVersion returns an
 * empty string when that module is absent or does not implement IconFeature.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.immersiveicon.IImmersiveIconApi;

/**
 * The immersive-icon face of the icon module.
 */
public class IconManager implements IImmersiveIconApi {
    private static final IconManager INSTANCE = new IconManager();

    public static IconManager getInstance() {
        return INSTANCE;
    }

    public String getIconVersion() {
        BaseModule icon = ModuleManager.getInstance().getModule("icon");
        return icon instanceof IconFeature ? ((IconFeature) icon).getIconVersion() : "";
    }
}
