package com.tencent.ysdk.shell;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Address arrays as lists; null gives an empty list.
 */
public final class IpStringUtils {
    public static List<String> convert(String[] ips) {
        // A new modifiable list, unlike the fixed-size view Arrays.asList returns.
        return ips == null ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(ips));
    }
}
