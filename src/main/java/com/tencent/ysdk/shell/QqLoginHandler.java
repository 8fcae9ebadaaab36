/*
 * A DefaultLoginHandler bound to the QQ platform by its constructor.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.framework.common.ePlatform;

public class QqLoginHandler extends DefaultLoginHandler {
    public QqLoginHandler() {
        super(ePlatform.QQ);
    }
}
