package com.anythink.core.api;

/**
 * Result of a network's SDK init, handed to every caller that waited on it.
 */
public interface MediationInitCallback {
    void onSuccess();

    void onFail(String message);
}
