// Stand-in for the JCE serialization base of the app store's protocol: here a struct is written with
// Java serialization (see ProtocolPackage), which both the SDK side and the app-store stand-in use.
package com.qq.taf.jce;

import java.io.Serializable;

public abstract class JceStruct implements Serializable {
}
