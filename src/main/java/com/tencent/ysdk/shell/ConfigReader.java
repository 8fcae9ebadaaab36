/*
 * Loads ysdkconf.ini from the host's assets with java.util.Properties on first use and caches it.
 * The typed getters trim the value and fall back to the caller's default.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.shell.framework.SdkContext;

import java.io.InputStream;
import java.util.Properties;

/**
 * Reads ysdkconf.ini (key=value lines) from the host's assets once; a missing key gives the
 * caller's default.
 */
public class ConfigReader {
    private static Properties config;

    /**
     * Synchronized so only one thread loads the file. A failed read still caches the empty
     * Properties, so the file is never retried and every key gives its default.
     */
    private static synchronized Properties getConfig() {
        if (config == null) {
            Properties properties = new Properties();
            try (InputStream in = SdkContext.getInstance().getContext().getAssets().open("ysdkconf.ini")) {
                properties.load(in);
            } catch (Exception e) {
                YsdkLogger.error("YSDK_CONFIG", "read ysdkconf.ini fail: " + e);
            }
            config = properties;
        }
        return config;
    }

    public static String getString(String key, String defaultValue) {
        String value = getConfig().getProperty(key);
        return value == null ? defaultValue : value.trim();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        String value = getString(key, null);
        // parseBoolean is true only for "true" in any case; "yes" or "1" give false, not the
        // default.
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public static int getInt(String key, int defaultValue) {
        try {
            // A missing key parses the default's own string. A non-number such as "abc" throws and
            // returns the default.
            return Integer.parseInt(getString(key, String.valueOf(defaultValue)));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
