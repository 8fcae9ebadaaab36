/*
 * Maps each login platform to a numeric code and a pf string; getEnum turns a stored code back
 * into its constant.
 */
package com.tencent.ysdk.framework.common;

/**
 * Login platforms. The value is what login records, reports and requests carry.
 */
public enum ePlatform {
    None(0, "desktop_m_none"),
    QQ(1, "desktop_m_qq"),
    WX(2, "desktop_m_wx"),
    Guest(3, "desktop_m_guest"),
    MyApp(4, "desktop_m_myapp"),
    FreeLogin(7, "desktop_m_freelogin"),
    Phone(9, "desktop_m_phone");

    private final int value;
    private final String pf;

    ePlatform(int value, String pf) {
        this.value = value;
        this.pf = pf;
    }

    /**
     * Linear search over values(). An unlisted code such as 5 or 8 falls back to None instead of
     * failing.
     */
    public static ePlatform getEnum(int value) {
        for (ePlatform platform : values()) {
            if (platform.value == value) {
                return platform;
            }
        }
        return None;
    }

    public int val() {
        return value;
    }

    public String pfStr() {
        return pf;
    }
}
