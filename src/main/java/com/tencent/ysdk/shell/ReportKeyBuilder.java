/*
 * Builds one report string describing the device and app setup by joining brand, channel, carrier,
 * platform code, OS, screen, hardware and extra fields with '_', '/' and '&'. initFields fills the
 * fields once, from its arguments, the static EnvInfo values and the display metrics of the given
 * Context. getKey then assembles the string from whatever the fields hold, so calling it before
 * initFields yields the defaults below. After the first initFields, later calls, including those
 * made through buildKey, change nothing, and their new arguments are ignored.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

public final class ReportKeyBuilder {
    /**
     * These defaults appear in the key until initFields replaces them; string fields are only ever
     * set through sanitize, so they never become empty.
     */
    private String brand = "NA";
    private String channel = "000";
    private String deviceCode = "0000";
    private String carrier = "NA";
    private String osName = "NA";
    private int keyVersion = 0;
    private int configVersion = 0;
    /**
     * Screen sides are in pixels and stay 0 unless readScreenSize finds a positive value.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;
    private String cpuInfo = "NA";
    private String memoryInfo = "NA";
    private String storageInfo = "NA";
    private String netInfo = "NA";
    private String extraInfo = "NA";

    /**
     * Set by initFields and never reset, so the fields are filled once per instance.
     */
    private boolean initialized = false;
    private String cachedKey = null;

    /**
     * Yields "0", then the first character of channel, then deviceCode; e.g. channel "123" and
     * deviceCode "4567" give "014567". channel holds at least "NA" after sanitize, so
     * subSequence(0, 1) always has a character to take.
     */
    private String buildPlatformCode() {
        StringBuffer platformBuffer = new StringBuffer();
        platformBuffer.append("0").append(channel.subSequence(0, 1)).append(deviceCode);
        String platformCode = platformBuffer.toString();
        return TextUtils.isEmpty(platformCode) ? "000000" : platformCode;
    }

    // strips control/space characters and the separators used in the key
    private String sanitize(String source) {
        // Null, empty and "NA" inputs all become "NA", as does an input with nothing left to keep.
        if (TextUtils.isEmpty(source) || source.equals("NA")) {
            return "NA";
        }
        // Keeps only characters above space that are not '/', '_', '&', '|' or '-', so a value
        // cannot add separators to the key; e.g. "Mi 9-Pro" becomes "Mi9Pro".
        StringBuffer result = new StringBuffer();
        char[] chars = source.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            if ((chars[index] > 0x20) && (chars[index] != '/') && (chars[index] != '_') && (chars[index] != '&') && (chars[index] != '|') && (chars[index] != '-')) {
                result.append(chars[index]);
            }
        }
        return result.length() == 0 ? "NA" : result.toString();
    }

    private void setScreenHeight(int height) {
        if (height > 0) {
            screenHeight = height;
        }
    }

    /**
     * Returns false for a null Context or when reading the metrics throws; initFields ignores the
     * result, and the sides then keep their earlier values. E.g. a landscape 1920x1080 display
     * stores width 1080 and height 1920.
     */
    private boolean readScreenSize(Context context) {
        if (context == null) {
            return false;
        }
        try {
            int width = context.getResources().getDisplayMetrics().widthPixels;
            int height = context.getResources().getDisplayMetrics().heightPixels;
            // In landscape the sides are swapped, so the stored width is always the portrait
            // width. For any other value, both sides are set to the shorter one.
            int orientation = context.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                setScreenWidth(width);
                setScreenHeight(height);
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setScreenWidth(height);
                setScreenHeight(width);
            } else {
                setScreenWidth(Math.min(width, height));
                setScreenHeight(Math.min(width, height));
            }
            return true;
        } catch (Exception exception) {
            return false;
        }
    }

    private void setScreenWidth(int width) {
        if (width > 0) {
            screenWidth = width;
        }
    }

    private void setDeviceCode(String code) {
        deviceCode = sanitize(code);
    }

    private void setConfigVersion(int version) {
        if (version != configVersion) {
            configVersion = version;
            cachedKey = null;
        }
    }

    private void setBrand(String value) {
        brand = sanitize(value);
    }

    private void setChannel(String value) {
        channel = sanitize(value);
    }

    private void setCarrier(String value) {
        carrier = sanitize(value);
    }

    private void setExtraInfo(String value) {
        extraInfo = sanitize(value);
    }

    public String buildKey(Context context, String deviceCode, String brand, String channel, String carrier, String extraInfo, int version) {
        initFields(context, deviceCode, brand, channel, carrier, extraInfo, version);
        return getKey();
    }

    /**
     * Returns cachedKey when it is set; otherwise joins the segments in a fixed order, with
     * "&NA/000000", "&NA" and "&V3" always constant.
     */
    public String getKey() {
        if (cachedKey != null) {
            return cachedKey;
        }
        String platformCode = buildPlatformCode();
        StringBuffer key = new StringBuffer();
        key.append(brand + "_" + channel);
        if (!TextUtils.isEmpty(carrier)) {
            key.append("_");
            // A carrier of exactly "P" is followed by deviceCode; e.g. brand "Xiaomi", channel
            // "123", carrier "P" and deviceCode "4567" start the key with
            // "Xiaomi_123_P_4567/014567".
            if (carrier.equals("P")) {
                key.append(carrier + "_" + deviceCode);
            } else {
                key.append(carrier);
            }
        }
        key.append("/" + platformCode);
        key.append("&NA/000000");
        key.append("&" + osName + "_" + keyVersion + "_" + configVersion);
        // Integer division truncates, so 1080x1920 gives "67_120_14".
        key.append("&" + (screenWidth / 16) + "_" + (screenHeight / 16) + "_14");
        key.append("&" + cpuInfo + "_" + memoryInfo + "_" + storageInfo + "_" + netInfo);
        key.append("&" + extraInfo);
        key.append("&NA");
        key.append("&V3");
        return key.toString();
    }

    public boolean initFields(Context context, String deviceCode, String brand, String channel, String carrier, String extraInfo, int version) {
        if (initialized) {
            return true;
        }
        // EnvInfo is read only at the first initFields, so later changes to it do not reach the
        // key.
        osName = sanitize(EnvInfo.osName);
        keyVersion = EnvInfo.keyVersion;
        cpuInfo = sanitize(EnvInfo.cpuInfo);
        memoryInfo = sanitize(EnvInfo.memoryInfo);
        storageInfo = sanitize(EnvInfo.storageInfo);
        netInfo = sanitize(EnvInfo.netInfo);
        readScreenSize(context);
        setDeviceCode(deviceCode);
        setBrand(brand);
        setChannel(channel);
        setCarrier(carrier);
        setExtraInfo(extraInfo);
        setConfigVersion(version);
        initialized = true;
        return true;
    }
}
