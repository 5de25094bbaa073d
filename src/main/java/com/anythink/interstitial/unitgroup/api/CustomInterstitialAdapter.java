package com.anythink.interstitial.unitgroup.api;

import android.app.Activity;

import com.anythink.core.api.ATBaseAdAdapter;

/**
 * Base of a network's interstitial adapter: the host shows a loaded ad over its activity.
 */
public abstract class CustomInterstitialAdapter extends ATBaseAdAdapter {
    protected CustomInterstitialEventListener mImpressListener;

    public void setImpressListener(CustomInterstitialEventListener listener) {
        mImpressListener = listener;
    }

    public abstract void show(Activity activity);

    public abstract boolean isAdReady();
}
