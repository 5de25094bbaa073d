/*
 * Loads a BidMachine native ad for the mediation layer. loadCustomNetworkAd checks the "unit_id"
 * placement and the context, then asks the shared BmaATInitManager to initialize the SDK, and only
 * on success builds and sends a native request. The SDK listener wraps a loaded ad in a
 * BmaATNativeAd, keeps it in the nativeAd field and hands it to mLoadListener. Later impression,
 * click and expiry events go to that stored wrapper. Bidding info, version, name and consent calls
 * all delegate to BmaATInitManager.
 */
package com.anythink.network.bidmachine;

import android.content.Context;
import android.text.TextUtils;

import com.anythink.core.api.ATBidRequestInfoListener;
import com.anythink.core.api.ATInitMediation;
import com.anythink.core.api.MediationInitCallback;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;
import com.anythink.nativead.unitgroup.api.CustomNativeAdapter;

import io.bidmachine.MediaAssetType;
import io.bidmachine.nativead.NativeAd;
import io.bidmachine.nativead.NativeListener;
import io.bidmachine.nativead.NativeRequest;
import io.bidmachine.utils.BMError;

import java.util.Map;

public class BmaATAdapter extends CustomNativeAdapter {
    public static final String TAG = BmaATAdapter.class.getSimpleName();
    /**
     * Set only when the SDK reports a load; the impression, click and expiry callbacks act on it
     * and do nothing while it is null.
     */
    CustomNativeAd nativeAd;
    /**
     * Read from serverExtra at the start of each load; loadNativeAd reads it after init, so it
     * must be set before initSDK is called.
     */
    private String placementId;

    @Override
    public void loadCustomNetworkAd(final Context context, final Map<String, Object> serverExtra, Map<String, Object> localExtra) {
        placementId = ATInitMediation.getStringFromMap(serverExtra, "unit_id");
        // A missing placement or a null context ends the load here with an empty error code,
        // before the SDK is touched.
        if (TextUtils.isEmpty(placementId) || context == null) {
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError("", "bidmachine: unit_id or context is empty");
            }
            return;
        }
        final Context applicationContext = context.getApplicationContext();
        // Init goes through the singleton, so concurrent loads share one SDK initialization; an
        // init failure reaches mLoadListener with the init manager's message.
        BmaATInitManager.getInstance().initSDK(applicationContext, serverExtra, new MediationInitCallback() {
            @Override
            public void onSuccess() {
                loadNativeAd(context, serverExtra);
            }

            @Override
            public void onFail(String message) {
                if (mLoadListener != null) {
                    mLoadListener.onAdLoadError("", message);
                }
            }
        });
    }


    private void loadNativeAd(Context context, final Map<String, Object> serverExtra) {
        NativeRequest.Builder builder = new NativeRequest.Builder()
                .setPlacementId(placementId);
        builder.setMediaAssetTypes(MediaAssetType.All);
        // A non-empty payload from serverExtra makes this a bid-backed request; with none, the
        // request carries only the placement id and asset types.
        String payload = BmaATInitManager.getPayload(serverExtra);
        if (!TextUtils.isEmpty(payload)) {
            builder.setBidPayload(payload);
        }
        NativeAd nativeAd = new NativeAd(context);
        nativeAd.setListener(new NativeListener() {
            @Override
            public void onAdLoaded(NativeAd nativeAd) {
                // Replaces any earlier wrapper, so events that come after this go to the newest
                // ad.
                BmaATAdapter.this.nativeAd = new BmaATNativeAd(context, nativeAd);
                if (mLoadListener != null) {
                    mLoadListener.onAdCacheLoaded(BmaATAdapter.this.nativeAd);
                }
            }

            @Override
            public void onAdLoadFailed(NativeAd nativeAd, BMError bmError) {
                if (mLoadListener != null) {
                    // The numeric SDK error code is reported as text, so code 3 becomes "3".
                    mLoadListener.onAdLoadError(String.valueOf(bmError.getCode()), bmError.getMessage());
                }
            }

            @Override
            public void onAdImpression(NativeAd nativeAd) {
                if (BmaATAdapter.this.nativeAd != null) {
                    BmaATAdapter.this.nativeAd.notifyAdImpression();
                }
            }

            @Override
            public void onAdShowFailed(NativeAd nativeAd, BMError bmError) {
            }

            @Override
            public void onAdClicked(NativeAd nativeAd) {
                if (BmaATAdapter.this.nativeAd != null) {
                    BmaATAdapter.this.nativeAd.notifyAdClicked();
                }
            }

            @Override
            public void onAdExpired(NativeAd ad) {
                // Expiry marks the wrapper not ready but keeps it; the instanceof check guards the
                // cast because the field is declared as the base type.
                if (BmaATAdapter.this.nativeAd != null && BmaATAdapter.this.nativeAd instanceof BmaATNativeAd) {
                    ((BmaATNativeAd) BmaATAdapter.this.nativeAd).setReady(false);
                }
            }
        });
        // The load is asynchronous; results arrive only through the listener set above.
        nativeAd.load(builder.build());
    }


    @Override
    public void destory() {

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
        // Format 0 makes BmaATInitManager.getAdsFormat choose the native token format.
        BmaATInitManager.getInstance().fetchBidRequestInfo(context, serverExtra, 0, listener);
    }
}
