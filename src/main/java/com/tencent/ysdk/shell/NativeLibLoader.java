package com.tencent.ysdk.shell;

import com.tencent.ysdk.shell.framework.SdkContext;

import java.io.File;

/**
 * Loads the SDK's native libraries from the app's native library folder; a missing or broken one
 * is logged, not thrown. checkApiCall logs API calls made before the SDK is started.
 */
public class NativeLibLoader {
    private static String libDir;

    public static void init() {
        libDir = SdkContext.getInstance().getApplication().getApplicationInfo().nativeLibraryDir;
    }

    public static boolean loadLibrary(String name) {
        // libDir is null until init runs; String.valueOf then gives "null", the file check fails
        // and nothing throws. Name "foo" looks for libfoo.so.
        File lib = new File(String.valueOf(libDir), "lib" + name + ".so");
        if (!lib.isFile()) {
            YsdkLogger.warn("YSDK_NATIVE", "native library missing: " + lib);
            return false;
        }
        try {
            // System.load takes an absolute path, not a short library name.
            System.load(lib.getAbsolutePath());
            return true;
        } catch (UnsatisfiedLinkError e) {
            YsdkLogger.warn("YSDK_NATIVE", e);
            return false;
        }
    }

    public static void checkApiCall(String api) {
        // Only logs; the caller goes on.
        if (SdkContext.getInstance().getApplication() == null) {
            YsdkLogger.error("YSDK_NATIVE", api + " called before the SDK was started");
        }
    }
}
