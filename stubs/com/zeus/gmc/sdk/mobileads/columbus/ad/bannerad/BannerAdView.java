// Plain stand-in for the ad SDK's banner view (an ad service: not rebuilt here). It loads its ad as
// the stand-in NativeAd does and shows the ad's title as plain text at the chosen size; impression
// once it is attached to a window, click when it is clicked.
package com.zeus.gmc.sdk.mobileads.columbus.ad.bannerad;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.AdListener;
import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.NativeAd;
import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.NativeAdError;

import java.util.Collections;

public class BannerAdView extends FrameLayout {
    private String placeId;
    private BannerAdViewEventListener listener;
    private NativeAd ad;

    public BannerAdView(Context context) {
        super(context);
        setAdSize(AdSize.BANNER);
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public void setAdSize(AdSize size) {
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth(Math.round(size.width * density));
        setMinimumHeight(Math.round(size.height * density));
    }

    /** The stand-in shows plain text only, with or without web content allowed. */
    public void setWebViewAllowed(boolean allowed) {
    }

    public void setAdEventListener(BannerAdViewEventListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        newAd().loadAd();
    }

    public void loadAdWithBid(String payload) {
        newAd().loadAdWithBid(payload);
    }

    public boolean isAdLoaded() {
        return ad != null && ad.isAdLoaded();
    }

    public void destroy() {
        if (ad != null) {
            ad.destroy();
            ad = null;
        }
        removeAllViews();
    }

    private NativeAd newAd() {
        destroy();
        final NativeAd created = new NativeAd(getContext(), placeId);
        ad = created;
        created.setAdEventListener(new AdListener() {
            @Override
            public void onAdLoaded(NativeAd loaded) {
                TextView text = new TextView(getContext());
                text.setText(loaded.getAdTitle());
                addView(text);
                loaded.registerViewForInteraction(BannerAdView.this, Collections.singletonList(BannerAdView.this));
                if (listener != null) {
                    listener.onAdLoaded(BannerAdView.this);
                }
            }

            @Override
            public void onAdError(NativeAdError error) {
                if (listener != null) {
                    listener.onAdError(BannerAdView.this, error);
                }
            }

            @Override
            public void onAdClicked(NativeAd clicked) {
                if (listener != null) {
                    listener.onAdClicked(BannerAdView.this);
                }
            }

            @Override
            public void onLoggingImpression(NativeAd shown) {
                if (listener != null) {
                    listener.onLoggingImpression(BannerAdView.this);
                }
            }
        });
        return created;
    }
}
