/*
 * Treats null and whitespace-only strings alike as empty, so "  " is empty.
 */
package com.tencent.ysdk.shell;

public class StringUtil {
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
