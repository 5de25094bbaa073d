package com.anythink.interstitial.unitgroup.api;

/**
 * The host's events of a shown interstitial.
 */
public interface CustomInterstitialEventListener {
    void onInterstitialAdShow();

    void onInterstitialAdClicked();

    void onInterstitialAdClose();
}
