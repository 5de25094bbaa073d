// Plain stand-in for the ad SDK's native ad listener (an ad service: not rebuilt here).
package com.zeus.gmc.sdk.mobileads.columbus.ad.nativead;

public interface AdListener {
    void onAdLoaded(NativeAd ad);

    void onAdError(NativeAdError error);

    void onAdClicked(NativeAd ad);

    void onLoggingImpression(NativeAd ad);
}
