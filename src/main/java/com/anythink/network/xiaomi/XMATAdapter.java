/*
 * Loads a native ad for the mediation framework. It reads the placement id and an optional bid
 * payload from the server extras and waits for the shared init manager to finish SDK setup. It
 * then builds an XMATNativeAd whose load callback is forwarded to mLoadListener. Version, name,
 * consent and bid-info calls are delegated to the XMATInitManager singleton, so every adapter
 * instance shares one SDK setup.
 */
package com.anythink.network.xiaomi;

import android.content.Context;
import android.text.TextUtils;

import com.anythink.core.api.ATBidRequestInfoListener;
import com.anythink.core.api.ATInitMediation;
import com.anythink.core.api.MediationInitCallback;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;
import com.anythink.nativead.unitgroup.api.CustomNativeAdapter;

import java.util.Map;

public class XMATAdapter extends CustomNativeAdapter {
    /**
     * Created only after init succeeds; stays null if init fails or position_id is empty.
     */
    private XMATNativeAd nativeAd;
    private String placementId;
    private String payload;

    @Override
    public void loadCustomNetworkAd(final Context context, Map<String, Object> serverExtras, Map<String, Object> localExtras) {
        // position_id is required; an empty or missing value fails the load at once, before the
        // init manager is called.
        placementId = ATInitMediation.getStringFromMap(serverExtras, "position_id");

        if (TextUtils.isEmpty(placementId)) {
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError("", "xiaomi: position_id is empty");
            }
            return;
        }
        // payload may be empty, in which case XMATNativeAd falls back to a plain, non-bid load.
        payload = ATInitMediation.getStringFromMap(serverExtras, "payload");
        // Both the init manager and the native ad receive the application context rather than the
        // context passed in.
        final Context appContext = context.getApplicationContext();

        XMATInitManager.getInstance().initSDK(appContext, serverExtras, new MediationInitCallback() {
            @Override
            public void onSuccess() {
                // Runs at once if the SDK was already initialized, or later when a pending init
                // completes.
                loadNativeAd(appContext);
            }

            @Override
            public void onFail(String errorMsg) {
                if (mLoadListener != null) {
                    mLoadListener.onAdLoadError("", errorMsg);
                }
            }
        });
    }

    private void loadNativeAd(final Context context) {
        nativeAd = new XMATNativeAd(context, new XMATNativeAd.LoadCallbackListener() {
            @Override
            public void onSuccess(CustomNativeAd customNativeAd) {
                if (mLoadListener != null) {
                    mLoadListener.onAdCacheLoaded(customNativeAd);
                }
            }

            @Override
            public void onFail(String errorCode, String errorMsg) {
                if (mLoadListener != null) {
                    mLoadListener.onAdLoadError(errorCode, errorMsg);
                }
            }
        });
        // placementId and payload are read from the fields set in loadCustomNetworkAd, so that
        // method must have run first.
        nativeAd.startLoadAd(context, placementId, payload);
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
    public void destory() {

    }

    @Override
    public boolean setUserDataConsent(Context context, boolean isConsent, boolean isEUTraffic) {
        return XMATInitManager.getInstance().setUserDataConsent(context, isConsent, isEUTraffic);
    }

    @Override
    public void getBidRequestInfo(Context context, Map<String, Object> serverExtras, Map<String, Object> localExtras, ATBidRequestInfoListener listener) {
        // false means no banner size data is added to the bid info.
        XMATInitManager.getInstance().requestBidInfo(context, serverExtras, false, listener);
    }
}
