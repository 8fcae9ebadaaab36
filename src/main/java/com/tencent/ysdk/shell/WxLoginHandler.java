/*
 * A DefaultLoginHandler constructed for the WX platform.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;

public class WxLoginHandler extends DefaultLoginHandler {
    public WxLoginHandler() {
        super(ePlatform.WX);
    }
}
