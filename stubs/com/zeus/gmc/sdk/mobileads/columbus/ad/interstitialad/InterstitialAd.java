// Plain stand-in for the ad SDK's interstitial ad (an ad service: not rebuilt here). It loads its
// ad as the stand-in NativeAd does and shows it as a plain dialog: impression once the dialog is on
// screen, click when its content is clicked, close when it is dismissed.
package com.zeus.gmc.sdk.mobileads.columbus.ad.interstitialad;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.AdListener;
import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.NativeAd;
import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.NativeAdError;

import java.util.Collections;

public class InterstitialAd {
    private final Context context;
    private final NativeAd ad;
    private InterstitialAdEventListener listener;
    private Dialog dialog;

    public InterstitialAd(Context context, String placeId) {
        this.context = context;
        ad = new NativeAd(context, placeId);
        ad.setAdEventListener(new AdListener() {
            @Override
            public void onAdLoaded(NativeAd loaded) {
                if (listener != null) {
                    listener.onAdLoaded(InterstitialAd.this);
                }
            }

            @Override
            public void onAdError(NativeAdError error) {
                if (listener != null) {
                    listener.onAdError(InterstitialAd.this, error);
                }
            }

            @Override
            public void onAdClicked(NativeAd clicked) {
                if (listener != null) {
                    listener.onAdClicked(InterstitialAd.this);
                }
            }

            @Override
            public void onLoggingImpression(NativeAd shown) {
                if (listener != null) {
                    listener.onLoggingImpression(InterstitialAd.this);
                }
            }
        });
    }

    public void setAdEventListener(InterstitialAdEventListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        ad.loadAd();
    }

    public void loadAdWithBid(String payload) {
        ad.loadAdWithBid(payload);
    }

    public boolean isAdLoaded() {
        return ad.isAdLoaded();
    }

    /** Shows the loaded ad, once. */
    public void registerViewForInteraction() {
        if (!ad.isAdLoaded() || dialog != null) {
            return;
        }
        TextView content = new TextView(context);
        content.setText(ad.getAdTitle() + "\n" + ad.getAdBody());
        dialog = new Dialog(context);
        dialog.setContentView(content);
        dialog.setOnDismissListener(d -> {
            if (listener != null) {
                listener.onInterstitialClosed(this);
            }
        });
        ad.registerViewForInteraction(content, Collections.singletonList(content));
        dialog.show();
    }

    public void destroy() {
        if (dialog != null) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
            dialog = null;
        }
        ad.destroy();
    }
}
