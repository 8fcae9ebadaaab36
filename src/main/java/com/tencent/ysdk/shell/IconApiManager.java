package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.icon.IIconApi;

/**
 * The game's handle on the floating icon.
 */
public class IconApiManager implements IIconApi {
    /**
     * Created eagerly; every caller shares this one instance.
     */
    private static final IconApiManager INSTANCE = new IconApiManager();

    public static IconApiManager getInstance() {
        return INSTANCE;
    }
}
