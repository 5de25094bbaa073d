// Plain stand-in for the ad SDK's native ad (an ad service: not rebuilt here). A bid load takes the
// ad's fields from the payload, a JSON object; a plain load makes them from the place id. Events are
// posted to the main looper: the impression once the registered view is attached to a window, a
// click when a registered click view is clicked.
package com.zeus.gmc.sdk.mobileads.columbus.ad.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.zeus.gmc.sdk.mobileads.columbus.ad.AdGlobalSdk;
import com.zeus.gmc.sdk.mobileads.columbus.common.GetappsAppInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class NativeAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placeId;
    private AdListener listener;
    private boolean loaded;
    private String title;
    private String body;
    private String callToAction;
    private String iconUrl;
    private String adChoiceUrl;
    private double starRating;
    private GetappsAppInfo appInfo;
    private VideoController videoController;
    private View registeredView;
    private List<View> clickViews;
    private boolean impressionLogged;

    private final View.OnAttachStateChangeListener attachWatcher = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            logImpression();
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
        }
    };

    public NativeAd(Context context, String placeId) {
        this.placeId = placeId;
    }

    public void setAdEventListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        load(null);
    }

    public void loadAdWithBid(String payload) {
        load(payload == null ? "" : payload);
    }

    private void load(String payload) {
        NativeAdError error = null;
        if (!AdGlobalSdk.isInitialized()) {
            error = new NativeAdError(NativeAdError.NOT_INITIALIZED, "sdk is not initialized");
        } else if (TextUtils.isEmpty(placeId)) {
            error = new NativeAdError(NativeAdError.NO_PLACE_ID, "place id is empty");
        } else {
            try {
                fill(payload == null ? fieldsFor(placeId) : new JSONObject(payload));
            } catch (JSONException e) {
                error = new NativeAdError(NativeAdError.INVALID_BID, "bid payload is not a JSON object");
            }
        }
        final NativeAdError result = error;
        handler.post(() -> {
            AdListener current = listener;
            if (current != null) {
                if (result == null) {
                    current.onAdLoaded(this);
                } else {
                    current.onAdError(result);
                }
            }
        });
    }

    /** A plain load's fields: a text ad made from the place id. */
    private static JSONObject fieldsFor(String placeId) throws JSONException {
        return new JSONObject().put("title", "Ad for " + placeId).put("body", "An ad for place " + placeId)
                .put("call_to_action", "Open");
    }

    private void fill(JSONObject fields) {
        String base = "https://ads.invalid/" + placeId;
        title = fields.optString("title");
        body = fields.optString("body");
        callToAction = fields.optString("call_to_action");
        iconUrl = fields.optString("icon_url", base + "/icon.png");
        adChoiceUrl = fields.optString("ad_choice_url", base + "/adchoice.png");
        starRating = fields.optDouble("rating", 0);
        JSONObject app = fields.optJSONObject("app");
        appInfo = app == null ? null : new GetappsAppInfo(app);
        videoController = fields.optBoolean("video") ? new VideoController(fields.optInt("video_duration_ms", 15000)) : null;
        loaded = true;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public String getAdTitle() {
        return title;
    }

    public String getAdBody() {
        return body;
    }

    public String getAdCallToAction() {
        return callToAction;
    }

    public String getAdIconUrl() {
        return iconUrl;
    }

    public String getAdChoiceImageUrl() {
        return adChoiceUrl;
    }

    public double getAdStarRating() {
        return starRating;
    }

    public boolean isVideoAd() {
        return videoController != null;
    }

    public VideoController getVideoController() {
        return videoController;
    }

    public GetappsAppInfo getGetappsAppInfo() {
        return appInfo;
    }

    public void registerViewForInteraction(View view, List<View> clickViews) {
        unregisterView();
        if (!loaded || view == null) {
            return;
        }
        registeredView = view;
        this.clickViews = clickViews;
        if (clickViews != null) {
            for (View clickView : clickViews) {
                clickView.setOnClickListener(v -> post(false));
            }
        }
        if (view.isAttachedToWindow()) {
            logImpression();
        } else {
            view.addOnAttachStateChangeListener(attachWatcher);
        }
    }

    public void unregisterView() {
        if (registeredView != null) {
            registeredView.removeOnAttachStateChangeListener(attachWatcher);
            registeredView = null;
        }
        if (clickViews != null) {
            for (View clickView : clickViews) {
                clickView.setOnClickListener(null);
            }
            clickViews = null;
        }
    }

    public void destroy() {
        unregisterView();
        loaded = false;
        if (videoController != null) {
            videoController.release();
        }
    }

    private void logImpression() {
        if (!impressionLogged) {
            impressionLogged = true;
            post(true);
        }
    }

    private void post(final boolean impression) {
        handler.post(() -> {
            AdListener current = listener;
            if (current != null) {
                if (impression) {
                    current.onLoggingImpression(this);
                } else {
                    current.onAdClicked(this);
                }
            }
        });
    }
}
