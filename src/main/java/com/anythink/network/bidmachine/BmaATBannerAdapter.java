/*
 * Loads and shows a BidMachine banner through the mediation layer. After the placement check, the
 * shared init manager initializes the SDK. loadBannerAd then maps the "size" value to a banner
 * size, attaches a listener and sends the request on a new BannerView. The ready flag is set by
 * the load callback and cleared on a new load, on expiry and in destory; isAdReady combines it
 * with the view's own canShow. Impression and click events go to mImpressionEventListener, and
 * load results go to mLoadListener.
 */
package com.anythink.network.bidmachine;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.anythink.banner.unitgroup.api.CustomBannerAdapter;
import com.anythink.core.api.ATBidRequestInfoListener;
import com.anythink.core.api.ATInitMediation;
import com.anythink.core.api.MediationInitCallback;

import io.bidmachine.banner.BannerListener;
import io.bidmachine.banner.BannerRequest;
import io.bidmachine.banner.BannerSize;
import io.bidmachine.banner.BannerView;
import io.bidmachine.utils.BMError;

import java.util.Map;

public class BmaATBannerAdapter extends CustomBannerAdapter {
    public static final String TAG = BmaATBannerAdapter.class.getSimpleName();
    private String placementId;
    /**
     * Created anew on each load and returned by getBannerView; it is null before the first load
     * and after destory.
     */
    private BannerView bannerView;
    /**
     * True only between a successful load and the next load, expiry or destroy.
     */
    boolean ready;

    @Override
    public void loadCustomNetworkAd(final Context context, final Map<String, Object> serverExtra, Map<String, Object> localExtra) {
        placementId = ATInitMediation.getStringFromMap(serverExtra, "unit_id");
        // A missing placement or a null context fails at once with an empty error code, and no SDK
        // init is attempted.
        if (TextUtils.isEmpty(placementId) || context == null) {
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError("", "bidmachine: unit_id or context is empty");
            }
            return;
        }
        final Context applicationContext = context.getApplicationContext();
        BmaATInitManager.getInstance().initSDK(applicationContext, serverExtra, new MediationInitCallback() {
            @Override
            public void onSuccess() {
                // The application context captured above is the one used to build the banner view.
                loadBannerAd(applicationContext, serverExtra);
            }

            @Override
            public void onFail(String message) {
                if (mLoadListener != null) {
                    mLoadListener.onAdLoadError("", message);
                }
            }
        });
    }

    private void loadBannerAd(Context context, final Map<String, Object> serverExtra) {
        try {
            // Cleared first so that a banner from an earlier load is not reported ready while this
            // one is pending.
            ready = false;
            BannerSize size;
            // A missing "size" defaults to "320x50". Any value other than the two larger sizes,
            // for example "468x60", also falls to 320x50 through the default branch.
            String dpsStr = ATInitMediation.getStringFromMap(serverExtra, "size", "320x50");
            switch (dpsStr) {
                case "728x90":
                    size = BannerSize.Size_728x90;
                    break;
                case "300x250":
                    size = BannerSize.Size_300x250;
                    break;
                default:
                    size = BannerSize.Size_320x50;
                    break;
            }
            bannerView = new BannerView(context);
            // The listener is attached before load is called at the end, so callbacks from that
            // load reach it.
            bannerView.setListener(new BannerListener() {
                @Override
                public void onAdLoaded(BannerView bannerView) {
                    ready = true;
                    if (mLoadListener != null) {
                        // Banners report a load with no ad object; the view itself is fetched
                        // later through getBannerView.
                        mLoadListener.onAdCacheLoaded();
                    }
                }

                @Override
                public void onAdLoadFailed(BannerView bannerView, BMError error) {
                    if (mLoadListener != null) {
                        mLoadListener.onAdLoadError(String.valueOf(error.getCode()), error.getMessage());
                    }
                }

                @Override
                public void onAdImpression(BannerView bannerView) {
                    if (mImpressionEventListener != null) {
                        mImpressionEventListener.onBannerAdShow();
                    }
                }

                @Override
                public void onAdShowFailed(BannerView bannerView, BMError error) {
                }

                @Override
                public void onAdClicked(BannerView bannerView) {
                    if (mImpressionEventListener != null) {
                        mImpressionEventListener.onBannerAdClicked();
                    }
                }

                @Override
                public void onAdExpired(BannerView bannerView) {
                    // Expiry only clears the flag, so isAdReady turns false while the view is
                    // kept.
                    ready = false;
                }
            });
            BannerRequest.Builder builder = new BannerRequest.Builder()
                    .setPlacementId(placementId);
            builder.setSize(size);
            // As in the native adapter, a non-empty payload turns this into a bid-backed request.
            String payload = BmaATInitManager.getPayload(serverExtra);
            if (!TextUtils.isEmpty(payload)) {
                builder.setBidPayload(payload);
            }
            bannerView.load(builder.build());
        } catch (Exception e) {
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError("", "bidmachine startLoadAd exception:" + e.getMessage());
            }
        }
    }

    @Override
    public View getBannerView() {
        return bannerView;
    }

    @Override
    public boolean isAdReady() {
        // All three must hold; for example, a loaded banner that later expired has ready false and
        // is not treated as ready.
        return bannerView != null && bannerView.canShow() && ready;
    }

    @Override
    public void destory() {
        if (bannerView != null) {
            // The listener is removed before destroy so that no further callbacks reach this
            // adapter.
            bannerView.setListener(null);
            bannerView.destroy();
            bannerView = null;
        }
        ready = false;
    }

    @Override
    public String getNetworkPlacementId() {
        return placementId;
    }

    @Override
    public String getNetworkSDKVersion() {
        return BmaATInitManager.getInstance().getNetworkVersion();
    }

    @Override
    public String getNetworkName() {
        return BmaATInitManager.getInstance().getNetworkName();
    }

    @Override
    public boolean setUserDataConsent(Context context, boolean result, boolean isEUTraffic) {
        return BmaATInitManager.getInstance().setUserDataConsent(context, result, isEUTraffic);
    }

    @Override
    public void getBidRequestInfo(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra, ATBidRequestInfoListener listener) {
        // Format 2 makes getAdsFormat pick a banner token format from the same "size" value.
        BmaATInitManager.getInstance().fetchBidRequestInfo(context, serverExtra, 2, listener);
    }


}
