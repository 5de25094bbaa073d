package com.anythink.nativead.unitgroup.api;

/**
 * The app that a native ad offers, as a network describes it.
 */
public abstract class ATAdAppInfo {
    public abstract String getAppName();
}
