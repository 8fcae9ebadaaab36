/*
 * Immutable holder of an integer code, an enabled flag and an untyped parameter map, all fixed at
 * construction; the one-argument constructor sets enabled true and params null.
 */
package com.tencent.ysdk.shell;

import java.util.Map;

public class ApiResult {
    private int code;
    private boolean enabled;
    private Map params;

    public ApiResult(int code) {
        this(code, true, null);
    }

    public ApiResult(int code, boolean enabled, Map params) {
        this.code = code;
        this.enabled = enabled;
        this.params = params;
    }

    public Map getParams() {
        return params;
    }

    public int getCode() {
        return code;
    }

    public boolean isEnabled() {
        return enabled;
    }

}
