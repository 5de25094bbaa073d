/*
 * Loads and shows banner ads. loadCustomNetworkAd checks position_id and waits on the shared
 * XMATInitManager. loadBannerAd then builds a BannerAdView, maps the server "size" string to an
 * AdSize, and starts either a bid load or a plain load. SDK load results go to mLoadListener, and
 * clicks and impressions go to mImpressionEventListener. The view created in loadBannerAd is what
 * getBannerView returns and isAdReady checks, and destory releases it.
 */
package com.anythink.network.xiaomi;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.anythink.banner.unitgroup.api.CustomBannerAdapter;
import com.anythink.core.api.ATBaseAdAdapter;
import com.anythink.core.api.ATBidRequestInfoListener;
import com.anythink.core.api.ATInitMediation;
import com.anythink.core.api.MediationInitCallback;
import com.zeus.gmc.sdk.mobileads.columbus.ad.bannerad.AdSize;
import com.zeus.gmc.sdk.mobileads.columbus.ad.bannerad.BannerAdView;
import com.zeus.gmc.sdk.mobileads.columbus.ad.bannerad.BannerAdViewEventListener;
import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.NativeAdError;

import java.util.HashMap;
import java.util.Map;

public class XMATBannerAdapter extends CustomBannerAdapter {
    public static final String TAG = "XMATBannerAdapter";

    private String placementId;
    private String payload;
    /**
     * Null until init succeeds and loadBannerAd runs, and again after destory.
     */
    private BannerAdView bannerView;


    @Override
    public View getBannerView() {
        // Returns null before a load has started or after destory.
        return bannerView;
    }

    @Override
    public void loadCustomNetworkAd(final Context context, final Map<String, Object> serverExtras, Map<String, Object> localExtras) {
        placementId = ATInitMediation.getStringFromMap(serverExtras, "position_id");

        if (TextUtils.isEmpty(placementId)) {
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError("", "xiaomi: position_id is empty");
            }
            return;
        }
        payload = ATInitMediation.getStringFromMap(serverExtras, "payload");
        final Context appContext = context.getApplicationContext();

        XMATInitManager.getInstance().initSDK(appContext, serverExtras, new MediationInitCallback() {
            @Override
            public void onSuccess() {
                // serverExtras is captured as final so the size setting can still be read when
                // init completes later.
                loadBannerAd(appContext, serverExtras);
            }

            @Override
            public void onFail(String msg) {
                if (mLoadListener != null) {
                    mLoadListener.onAdLoadError("", msg);
                }
            }
        });

    }

    private void loadBannerAd(Context context, Map<String, Object> serverExtras) {

        bannerView = new BannerAdView(context);
        // Defaults to the 320x50 size. For example, a "size" of "300x250" selects
        // MEDIUM_RECTANGLE, while an unlisted string such as "250x250" matches no case and keeps
        // BANNER.
        AdSize size = AdSize.BANNER;
        String strSize = ATInitMediation.getStringFromMap(serverExtras, "size");
        switch (strSize) {
            case "320x100":
                size = AdSize.LARGE_BANNER;
                break;
            case "300x250":
                size = AdSize.MEDIUM_RECTANGLE;
                break;
            case "468x90":
                size = AdSize.FULL_BANNER;
                break;
            case "728x90":
                size = AdSize.LEADERBOARD;
                break;
            case "320x50":
                size = AdSize.BANNER;
                break;
        }
        bannerView.setPlaceId(placementId);
        bannerView.setAdSize(size);
        bannerView.setWebViewAllowed(true);
        // The listener is registered before either load call at the end of this method.
        bannerView.setAdEventListener(new BannerAdViewEventListener() {

            @Override
            public void onAdLoaded(BannerAdView adView) {
                if (mLoadListener != null) {
                    // The banner has no separate ad object to hand over; the view itself is
                    // exposed through getBannerView.
                    mLoadListener.onAdCacheLoaded();
                }
            }

            @Override
            public void onAdError(BannerAdView adView, NativeAdError error) {
                if (mLoadListener != null) {
                    // The SDK's numeric error code is passed on as a string, together with its
                    // message.
                    mLoadListener.onAdLoadError(String.valueOf(error.getErrorCode()), error.getErrorMessage());
                }
            }

            @Override
            public void onAdClicked(BannerAdView adView) {
                if (mImpressionEventListener != null) {
                    mImpressionEventListener.onBannerAdClicked();
                }
            }

            @Override
            public void onLoggingImpression(BannerAdView adView) {
                if (mImpressionEventListener != null) {
                    mImpressionEventListener.onBannerAdShow();
                }
            }
        });

        // A non-empty payload from the server extras loads the bid-won ad from it; otherwise the
        // placement is loaded normally.
        if (!TextUtils.isEmpty(payload)) {
            bannerView.loadAdWithBid(payload);
        } else {
            bannerView.loadAd();
        }
    }

    @Override
    public boolean isAdReady() {
        // Ready only when the view exists and the SDK reports its ad as loaded.
        return bannerView != null && bannerView.isAdLoaded();
    }

    @Override
    public void destory() {
        if (bannerView != null) {
            bannerView.destroy();
            // Clearing the field makes isAdReady return false and getBannerView return null after
            // teardown.
            bannerView = null;
        }
    }

    @Override
    public String getNetworkPlacementId() {
        return placementId;
    }

    @Override
    public String getNetworkSDKVersion() {
        return XMATInitManager.getInstance().getNetworkVersion();
    }

    @Override
    public String getNetworkName() {
        return XMATInitManager.getInstance().getNetworkName();
    }

    @Override
    public boolean setUserDataConsent(Context context, boolean isConsent, boolean isEUTraffic) {
        return XMATInitManager.getInstance().setUserDataConsent(context, isConsent, isEUTraffic);
    }

    @Override
    public void getBidRequestInfo(Context context, Map<String, Object> serverExtras, Map<String, Object> localExtras, ATBidRequestInfoListener listener) {
        // true asks the init manager to add banner data from serverExtras to the bid info.
        XMATInitManager.getInstance().requestBidInfo(context, serverExtras, true, listener);
    }

    @Override
    public Map<Integer, Class<? extends ATBaseAdAdapter>> getFormatAdapterMap() {
        Map<Integer, Class<? extends ATBaseAdAdapter>> map = new HashMap<>();
        // Maps format key 0 to the native adapter, so that format is served by XMATAdapter.
        map.put(0, XMATAdapter.class);
        return map;
    }

}
