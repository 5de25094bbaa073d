/*
 * Starts the SDK by storing the application context and app id for the rest of the SDK, then
 * starting the background sync. It also holds a process-wide debug flag for network logging.
 */
package com.anythink.core.api;

import android.content.Context;

import com.anythink.core.base.CoreContext;
import com.anythink.core.common.config.sync.BackgroundSync;
import com.anythink.core.common.sdk.SdkConfig;

/**
 * The host app's entry point: init starts the SDK for an app id.
 */
public class ATSDK {
    /**
     * Volatile, so a value set on one thread is seen by readers on others.
     */
    private static volatile boolean networkLogDebug;

    public static void init(Context context, String appId) {
        // Only the application context is kept, so an activity passed in is not held.
        Context appContext = context.getApplicationContext();
        SdkConfig.getInstance().init(appContext, appId);
        CoreContext.set(appContext);
        // Background sync starts last, once SdkConfig and CoreContext already hold the context.
        BackgroundSync.getInstance().init();
    }

    public static void setNetworkLogDebug(boolean debug) {
        networkLogDebug = debug;
    }

    public static boolean isNetworkLogDebug() {
        return networkLogDebug;
    }
}
