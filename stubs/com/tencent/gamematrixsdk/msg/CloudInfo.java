// Stand-in for the cloud-game host SDK: the cloud device the game runs on.
package com.tencent.gamematrixsdk.msg;

public class CloudInfo {
    public String deviceId;
    public String identity;
}
