package com.anythink.network.bidmachine;

import android.content.Context;
import android.view.View;

import com.anythink.nativead.api.ATNativePrepareInfo;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;

import io.bidmachine.nativead.NativeAd;

/**
 * One loaded SDK NativeAd with its assets filled in for the host. prepare registers the host's
 * views with the SDK ad, whose impression and click then reach the host through BmaATAdapter.
 */
public class BmaATNativeAd extends CustomNativeAd {
    private NativeAd nativeAd;
    private boolean ready = true;

    public BmaATNativeAd(Context context, NativeAd nativeAd) {
        this.nativeAd = nativeAd;
        setTitle(nativeAd.getTitle());
        setDescriptionText(nativeAd.getDescription());
        setCallToActionText(nativeAd.getCallToAction());
        setIconImageUrl(nativeAd.getIconUrl());
        if (nativeAd.getRating() > 0) {
            setStarRating(nativeAd.getRating());
        }
    }

    /** False once the SDK ad expired or was destroyed. */
    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    @Override
    public void prepare(View view, ATNativePrepareInfo nativePrepareInfo) {
        if (nativeAd != null) {
            nativeAd.registerView(view, nativePrepareInfo != null ? nativePrepareInfo.getClickViewList() : null);
        }
    }

    @Override
    public void clear(View view) {
        if (nativeAd != null) {
            nativeAd.unregisterView();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        ready = false;
    }
}
