/*
 * Merges the SDK's user and anti-addiction listener interfaces into one type that a single object
 * can implement.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.user.UserListener;

public interface UserEventListener extends UserListener, AntiAddictListener {

}
