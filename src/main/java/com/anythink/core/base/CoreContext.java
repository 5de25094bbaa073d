package com.anythink.core.base;

import android.content.Context;

/**
 * Holds the application context for the parts of the SDK that are not handed one. Null until
 * ATSDK.init sets it.
 */
public final class CoreContext {
    private static volatile Context context;

    private CoreContext() {
    }

    public static Context get() {
        return context;
    }

    public static void set(Context context) {
        CoreContext.context = context;
    }
}
