package com.anythink.banner.unitgroup.api;

/**
 * The host's events of a shown banner.
 */
public interface CustomBannerEventListener {
    void onBannerAdShow();

    void onBannerAdClicked();
}
