/*
 * Turns DNS lookup results into IpSetResult values, either from a resolver IpSet whose three
 * address arrays each go through IpStringUtils.convert, or from plain InetAddress arrays sorted by
 * address family.
 */
package com.tencent.ysdk.shell;

import com.tencent.msdk.dns.core.IpSet;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @className: DnsIpConverter
 * @classDescription: IP转换工具
 */
public final class DnsIpConverter {

    public static IpSetResult toIpResult(IpSet input) {
        return new IpSetResult(
                IpStringUtils.convert(input.v4Ips),
                IpStringUtils.convert(input.v6Ips),
                IpStringUtils.convert(input.ips)
        );
    }

    public static IpSetResult fromAddresses(InetAddress[] addresses) {
        List<String> v4 = new ArrayList<>();
        List<String> v6 = new ArrayList<>();
        // Anything that is not an Inet6Address goes to the v4 list. Order within each list follows
        // the input, and the third list stays empty.
        for (InetAddress address : addresses) {
            if (address instanceof Inet6Address) {
                v6.add(address.getHostAddress());
            } else {
                v4.add(address.getHostAddress());
            }
        }
        return new IpSetResult(v4, v6, Collections.emptyList());
    }
}
