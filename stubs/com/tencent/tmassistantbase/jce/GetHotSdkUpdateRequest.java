// Stand-in for the app store's "is there a newer SDK patch" request (JCE struct); the SDK's own
// version travels in the request head.
package com.tencent.tmassistantbase.jce;

import com.qq.taf.jce.JceStruct;

public class GetHotSdkUpdateRequest extends JceStruct {
}
