package com.anythink.core.common.sdk;

import android.content.Context;

/**
 * Process-wide SDK state that ATSDK.init fills: the application context, the app id, and whether
 * init has run. The senders upload nothing until it has.
 */
public final class SdkConfig {
    private static final SdkConfig instance = new SdkConfig();
    private volatile Context context;
    private volatile String appId;
    private volatile boolean initialized;

    private SdkConfig() {
    }

    public static SdkConfig getInstance() {
        return instance;
    }

    public void init(Context context, String appId) {
        this.context = context;
        this.appId = appId;
        this.initialized = true;
    }

    public Context getContext() {
        return context;
    }

    public String getAppId() {
        return appId;
    }

    public boolean isInitialized() {
        return initialized;
    }
}
