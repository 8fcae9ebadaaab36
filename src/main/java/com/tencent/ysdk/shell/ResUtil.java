package com.tencent.ysdk.shell;

import android.content.Context;

import com.tencent.ysdk.shell.framework.SdkContext;

/**
 * Looks resources up by name in the host's package, so the SDK needs no generated R class.
 */
public class ResUtil {
    public static int getLayoutId(String name) {
        return getIdentifier(name, "layout");
    }

    public static int getId(String name) {
        return getIdentifier(name, "id");
    }

    public static int getDrawableId(String name) {
        return getIdentifier(name, "drawable");
    }

    private static int getIdentifier(String name, String type) {
        // SdkContext must hold a context before the first lookup.
        Context context = SdkContext.getInstance().getContext();
        // getIdentifier returns 0 when the host package has no resource of that name and type.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
