package com.anythink.core.api;

import android.content.Context;

import java.util.Map;

/**
 * Common base of the network adapters. The host sets the load listener and calls the rest.
 */
public abstract class ATBaseAdAdapter {
    protected ATCustomLoadListener mLoadListener;

    public void setLoadListener(ATCustomLoadListener listener) {
        mLoadListener = listener;
    }

    public abstract void loadCustomNetworkAd(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra);

    public abstract void getBidRequestInfo(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra, ATBidRequestInfoListener listener);

    public abstract boolean setUserDataConsent(Context context, boolean isConsent, boolean isEUTraffic);

    public abstract void destory();

    public abstract String getNetworkPlacementId();

    public abstract String getNetworkSDKVersion();

    public abstract String getNetworkName();

    /**
     * Adapters of other formats this one needs, by format code; null when there are none.
     */
    public Map<Integer, Class<? extends ATBaseAdAdapter>> getFormatAdapterMap() {
        return null;
    }
}
