package com.anythink.nativead.unitgroup.api;

/**
 * The host's events of one native ad.
 */
public interface CustomNativeEventListener {
    void onAdImpressed();

    void onAdClicked();

    void onAdVideoStart();

    void onAdVideoEnd();

    void onAdVideoProgress(int progress);
}
