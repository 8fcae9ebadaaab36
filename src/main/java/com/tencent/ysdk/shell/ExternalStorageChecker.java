package com.tencent.ysdk.shell;

import android.content.Context;
import android.os.Environment;

public class ExternalStorageChecker {
    /**
     * True when shared storage is mounted writable and the app has a folder there.
     */
    public static boolean isAvailable(Context context) {
        // getExternalFilesDir gives null when the app's folder can't be made there.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && context.getExternalFilesDir(null) != null;
    }
}
