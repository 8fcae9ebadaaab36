package com.tencent.ysdk.framework.login;

import com.tencent.ysdk.framework.common.ePlatform;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * The platforms a game offers in the SDK's login UI, in the order given.
 */
public class YsdkLoginConfig {
    /**
     * Only these can be offered in the UI.
     */
    private static final EnumSet<ePlatform> UI_PLATFORMS = EnumSet.of(ePlatform.QQ, ePlatform.WX, ePlatform.Phone);
    private final ePlatform[] platforms;

    public YsdkLoginConfig(ePlatform... platforms) {
        // The array is kept, not copied, so later changes by the caller show in getPlatforms.
        this.platforms = platforms;
    }

    /**
     * The given platforms the login UI can offer; others are left out.
     */
    public List<ePlatform> getPlatforms() {
        // Order and repeats are kept: (WX, Guest, QQ) gives [WX, QQ].
        List<ePlatform> known = new ArrayList<>();
        for (ePlatform platform : platforms) {
            if (UI_PLATFORMS.contains(platform)) {
                known.add(platform);
            }
        }
        return known;
    }
}
