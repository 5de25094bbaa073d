package com.anythink.nativead.unitgroup.api;

import android.view.View;

import com.anythink.nativead.api.ATNativePrepareInfo;

/**
 * One loaded native ad: the assets a network fills in for the host's layout, and its events to the
 * host. The network's subclass binds the host's views in prepare and frees them in clear.
 */
public abstract class CustomNativeAd {
    /** "1" for a video ad, "2" for any other. */
    protected String mAdSourceType;
    private String title;
    private String descriptionText;
    private String callToActionText;
    private String iconImageUrl;
    private String adChoiceIconUrl;
    private Double starRating;
    private ATAdAppInfo adAppInfo;
    private CustomNativeEventListener eventListener;

    public void setNativeEventListener(CustomNativeEventListener listener) {
        eventListener = listener;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescriptionText() {
        return descriptionText;
    }

    public void setDescriptionText(String descriptionText) {
        this.descriptionText = descriptionText;
    }

    public String getCallToActionText() {
        return callToActionText;
    }

    public void setCallToActionText(String callToActionText) {
        this.callToActionText = callToActionText;
    }

    public String getIconImageUrl() {
        return iconImageUrl;
    }

    public void setIconImageUrl(String iconImageUrl) {
        this.iconImageUrl = iconImageUrl;
    }

    public String getAdChoiceIconUrl() {
        return adChoiceIconUrl;
    }

    public void setAdChoiceIconUrl(String adChoiceIconUrl) {
        this.adChoiceIconUrl = adChoiceIconUrl;
    }

    /** null while the network gave no rating. */
    public Double getStarRating() {
        return starRating;
    }

    public void setStarRating(double starRating) {
        this.starRating = starRating;
    }

    public ATAdAppInfo getAdAppInfo() {
        return adAppInfo;
    }

    public void setAdAppInfo(ATAdAppInfo adAppInfo) {
        this.adAppInfo = adAppInfo;
    }

    public String getAdSourceType() {
        return mAdSourceType;
    }

    public boolean isNativeExpress() {
        return false;
    }

    /** The network's media view (video or main image), or null. */
    public View getAdMediaView(Object... object) {
        return null;
    }

    public double getVideoDuration() {
        return 0;
    }

    public void resumeVideo() {
    }

    public void pauseVideo() {
    }

    public void setVideoMute(boolean isMute) {
    }

    public void prepare(View view, ATNativePrepareInfo nativePrepareInfo) {
    }

    public void clear(View view) {
    }

    /** Drops the host's listener, so no late event reaches it. */
    public void destroy() {
        eventListener = null;
    }

    public final void notifyAdImpression() {
        if (eventListener != null) {
            eventListener.onAdImpressed();
        }
    }

    public final void notifyAdClicked() {
        if (eventListener != null) {
            eventListener.onAdClicked();
        }
    }

    public final void notifyAdVideoStart() {
        if (eventListener != null) {
            eventListener.onAdVideoStart();
        }
    }

    public final void notifyAdVideoEnd() {
        if (eventListener != null) {
            eventListener.onAdVideoEnd();
        }
    }

    public final void notifyAdVideoProgress(int progress) {
        if (eventListener != null) {
            eventListener.onAdVideoProgress(progress);
        }
    }
}
