package com.tencent.ysdk.shell;

import java.util.List;

/**
 * Resolved addresses in string form: v4, v6 and the combined list.
 */
public final class IpSetResult {
    public final List<String> v4Ips;
    public final List<String> v6Ips;
    public final List<String> ips;

    /**
     * Stores the given lists themselves, so later changes by the caller show through.
     */
    public IpSetResult(List<String> v4Ips, List<String> v6Ips, List<String> ips) {
        this.v4Ips = v4Ips;
        this.v6Ips = v6Ips;
        this.ips = ips;
    }
}
