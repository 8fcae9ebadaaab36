/*
 * Writes one boolean into SharedPreferences and commits it asynchronously through apply.
 */
package com.tencent.ysdk.shell;

import android.content.SharedPreferences;

public class PrefsUtil {
    public static void putBoolean(SharedPreferences prefs, String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
