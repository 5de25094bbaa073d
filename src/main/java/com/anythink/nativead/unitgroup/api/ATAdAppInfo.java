package com.anythink.nativead.unitgroup.api;

/**
 * The app that a native ad offers, as a network describes it.
 */
public abstract class ATAdAppInfo {
    public abstract String getAppName();

    public abstract String getAppPackageName();

    public abstract String getAppVersion();

    public abstract String getPublisher();

    public abstract String getAppPrivacyUrl();
}
