// Plain stand-in for the ad SDK's banner listener (an ad service: not rebuilt here).
package com.zeus.gmc.sdk.mobileads.columbus.ad.bannerad;

import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.NativeAdError;

public interface BannerAdViewEventListener {
    void onAdLoaded(BannerAdView adView);

    void onAdError(BannerAdView adView, NativeAdError error);

    void onAdClicked(BannerAdView adView);

    void onLoggingImpression(BannerAdView adView);
}
