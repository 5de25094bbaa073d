/*
 * Loads and shows interstitial ads. position_id is checked and the shared XMATInitManager is
 * awaited. loadInterstitialAd then creates an InterstitialAd for the placement and loads it either
 * from the bid payload or normally. SDK load results go to mLoadListener, and clicks, impressions
 * and close go to mImpressListener. show calls into the loaded ad, isAdReady reports the SDK's
 * loaded state, and destory detaches the listener and releases the ad.
 */
package com.anythink.network.xiaomi;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.anythink.core.api.ATBaseAdAdapter;
import com.anythink.core.api.ATBidRequestInfoListener;
import com.anythink.core.api.ATInitMediation;
import com.anythink.core.api.MediationInitCallback;
import com.anythink.interstitial.unitgroup.api.CustomInterstitialAdapter;
import com.zeus.gmc.sdk.mobileads.columbus.ad.interstitialad.InterstitialAd;
import com.zeus.gmc.sdk.mobileads.columbus.ad.interstitialad.InterstitialAdEventListener;
import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.NativeAdError;

import java.util.HashMap;
import java.util.Map;

public class XMATInterstitialAdapter extends CustomInterstitialAdapter {
    public static final String TAG = "XMATInterstitialAdapter";
    /**
     * Null until init succeeds and loadInterstitialAd runs, and again after destory.
     */
    private InterstitialAd interstitialAd;
    private String placementId;
    private String payload;

    @Override
    public void show(Activity activity) {
        // Calls registerViewForInteraction on the ad without passing the activity; nothing happens
        // if no ad was created.
        if (interstitialAd != null) {
            interstitialAd.registerViewForInteraction();
        }
    }

    @Override
    public void loadCustomNetworkAd(final Context context, Map<String, Object> serverExtras, Map<String, Object> localExtras) {
        placementId = ATInitMediation.getStringFromMap(serverExtras, "position_id");

        // An empty position_id fails the load before any SDK init.
        if (TextUtils.isEmpty(placementId)) {
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError("", "xiaomi: position_id is empty");
            }
            return;
        }
        payload = ATInitMediation.getStringFromMap(serverExtras, "payload");

        // Both init and the ad receive the application context rather than the one passed in.
        final Context appContext = context.getApplicationContext();

        XMATInitManager.getInstance().initSDK(appContext, serverExtras, new MediationInitCallback() {
            @Override
            public void onSuccess() {
                loadInterstitialAd(appContext);
            }

            @Override
            public void onFail(String msg) {
                if (mLoadListener != null) {
                    mLoadListener.onAdLoadError("", msg);
                }
            }
        });
    }

    private void loadInterstitialAd(final Context context) {
        interstitialAd = new InterstitialAd(context, placementId);
        // The listener is attached before the load call at the end of this method.
        interstitialAd.setAdEventListener(new InterstitialAdEventListener() {

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                if (mLoadListener != null) {
                    mLoadListener.onAdCacheLoaded();
                }
            }

            @Override
            public void onAdError(InterstitialAd interstitialAd, NativeAdError error) {
                if (mLoadListener != null) {
                    // The SDK's integer error code is forwarded as a string, together with its
                    // message.
                    mLoadListener.onAdLoadError(String.valueOf(error.getErrorCode()), error.getErrorMessage());
                }
            }

            @Override
            public void onAdClicked(InterstitialAd interstitialAd) {
                if (mImpressListener != null) {
                    mImpressListener.onInterstitialAdClicked();
                }
            }

            @Override
            public void onLoggingImpression(InterstitialAd interstitialAd) {
                if (mImpressListener != null) {
                    mImpressListener.onInterstitialAdShow();
                }
            }

            @Override
            public void onInterstitialClosed(InterstitialAd interstitialAd) {
                // Close is reported through mImpressListener, like clicks and impressions.
                if (mImpressListener != null) {
                    mImpressListener.onInterstitialAdClose();
                }
            }
        });

        // A non-empty payload loads the ad from the bid response; an empty one falls back to
        // loadAd.
        if (!TextUtils.isEmpty(payload)) {
            interstitialAd.loadAdWithBid(payload);
        } else {
            interstitialAd.loadAd();
        }
    }

    @Override
    public void destory() {
        if (interstitialAd != null) {
            // The listener is cleared before destroy, and the field is then nulled so that
            // isAdReady returns false.
            interstitialAd.setAdEventListener(null);
            interstitialAd.destroy();
            interstitialAd = null;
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
    public boolean isAdReady() {
        return (interstitialAd != null && interstitialAd.isAdLoaded());
    }

    @Override
    public boolean setUserDataConsent(Context context, boolean isConsent, boolean isEUTraffic) {
        return XMATInitManager.getInstance().setUserDataConsent(context, isConsent, isEUTraffic);
    }

    @Override
    public void getBidRequestInfo(Context context, Map<String, Object> serverExtras, Map<String, Object> localExtras, ATBidRequestInfoListener listener) {
        // false: no banner data is added to the bid info.
        XMATInitManager.getInstance().requestBidInfo(context, serverExtras, false, listener);
    }

    @Override
    public Map<Integer, Class<? extends ATBaseAdAdapter>> getFormatAdapterMap() {
        Map<Integer, Class<? extends ATBaseAdAdapter>> map = new HashMap<>();
        // Format key 0 is mapped to the native adapter class XMATAdapter, as in the banner
        // adapter.
        map.put(0, XMATAdapter.class);
        return map;
    }

}
