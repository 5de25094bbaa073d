package com.anythink.core.api;

import com.anythink.nativead.unitgroup.api.CustomNativeAd;

/**
 * The host's load listener: the loaded ads (none for a banner or an interstitial), or the error.
 */
public interface ATCustomLoadListener {
    void onAdCacheLoaded(CustomNativeAd... ads);

    void onAdLoadError(String code, String message);
}
