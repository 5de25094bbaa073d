// Plain stand-in for the ad SDK's interstitial listener (an ad service: not rebuilt here).
package com.zeus.gmc.sdk.mobileads.columbus.ad.interstitialad;

import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.NativeAdError;

public interface InterstitialAdEventListener {
    void onAdLoaded(InterstitialAd interstitialAd);

    void onAdError(InterstitialAd interstitialAd, NativeAdError error);

    void onAdClicked(InterstitialAd interstitialAd);

    void onLoggingImpression(InterstitialAd interstitialAd);

    void onInterstitialClosed(InterstitialAd interstitialAd);
}
