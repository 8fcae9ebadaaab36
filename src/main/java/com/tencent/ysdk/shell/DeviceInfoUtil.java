/*
 * Reads device facts for the SDK: the Android id from system settings, the model, and the OAID and
 * Qimei ids from the QimeiSDK instance keyed by the app id. getAndroidId also stores the id in
 * private preferences, and getSavedAndroidId reads it back without touching settings. The
 * orientation helpers turn an activity's current and requested orientation into codes 1, 2 or 0.
 */
package com.tencent.ysdk.shell;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.provider.Settings;

import com.tencent.ydk.qimei.sdk.QimeiSDK;
import com.tencent.ysdk.shell.framework.SdkContext;

/**
 * Device facts and ids. The Android id is kept once read (after a login), so the next start can
 * pass it on before anyone logs in; the Qimei ids come from the game's Qimei instance.
 */
public class DeviceInfoUtil {
    private static final String PREFS = "ysdk_device";
    private static final String KEY_ANDROID_ID = "android_id";

    /**
     * Settings may return null, which becomes an empty string so callers never see null.
     */
    public static String getRawAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * Saves the id on every call. apply() writes to disk in the background, but a read right after
     * still sees the new value through the in-memory preferences.
     */
    public static String getAndroidId(Context context) {
        String id = getRawAndroidId(context);
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_ANDROID_ID, id).apply();
        return id;
    }

    /**
     * Returns an empty string until getAndroidId has run at least once on this install.
     */
    public static String getSavedAndroidId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return sp.getString(KEY_ANDROID_ID, "");
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOAID() {
        return qimei().getOaid();
    }

    public static String getQImei() {
        return qimei().getQimei16();
    }

    public static String getQImei36() {
        return qimei().getQimei36();
    }

    /**
     * Each id getter looks up the Qimei instance registered under the current app id from
     * SdkContext.
     */
    private static QimeiSDK qimei() {
        return QimeiSDK.getInstance(SdkContext.getInstance().getAppId());
    }

    /**
     * 1 portrait, 2 landscape.
     */
    public static int getScreenOrientation(Activity activity) {
        return activity.getResources().getConfiguration().orientation;
    }

    /**
     * The orientation the game asks for its activity: 1 portrait, 2 landscape, 0 none.
     */
    public static int getRequestedOrientation(Activity activity) {
        // Folds the portrait and landscape variants together, so SENSOR_LANDSCAPE gives 2.
        // UNSPECIFIED, SENSOR, BEHIND and the other modes fall to 0.
        switch (activity.getRequestedOrientation()) {
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT:
                return 1;
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
                return 2;
            default:
                return 0;
        }
    }
}
