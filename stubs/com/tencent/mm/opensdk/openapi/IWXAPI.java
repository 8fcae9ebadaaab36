// Stand-in for the WX client's open API, which can't be had here: the WX app's login
// authorisation (see PlatformApp).
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.ysdk.stub.client.PlatformApp;

public class IWXAPI extends PlatformApp {
    public IWXAPI(Context context, String appId) {
        super(context, "wx", appId);
    }
}
