/*
 * Plain stand-in for the BidMachine ad SDK's native ad (an ad service, not served). A load fails
 * before init, without a placement, or with a bid payload that isn't a JSON object; the assets
 * come from the payload, else from the placement id. Impression when the registered view is
 * attached to a window, click when a registered click view is clicked.
 */
package io.bidmachine.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import io.bidmachine.BidMachine;
import io.bidmachine.utils.BMError;

/**
 * Reports the load result later, from a task posted to the main thread, so a listener set after
 * load but before that task runs still hears it. The impression is reported at most once, and only
 * if a listener is set when the view attaches. The real SDK fetches its ads over the network, but
 * here nothing leaves the device.
 */
public class NativeAd {
    private NativeListener listener;
    private String title;
    private String description;
    private String callToAction;
    private String iconUrl;
    private float rating;
    private boolean impressed;
    private View adView;
    private final List<View> clickViews = new ArrayList<>();
    private final View.OnAttachStateChangeListener attachListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            impress();
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
        }
    };

    public NativeAd(Context context) {
    }

    public void setListener(NativeListener listener) {
        this.listener = listener;
    }

    public void load(NativeRequest request) {
        BMError error = null;
        JSONObject bid = new JSONObject();
        String id = request.placementId;
        if (!BidMachine.isInitialized()) {
            error = new BMError(BMError.NOT_INITIALIZED, "BidMachine is not initialized");
        } else if (TextUtils.isEmpty(id)) {
            error = new BMError(BMError.BAD_REQUEST, "placement id is empty");
        } else if (!TextUtils.isEmpty(request.bidPayload)) {
            try {
                bid = new JSONObject(request.bidPayload);
            } catch (JSONException e) {
                error = new BMError(BMError.BAD_PAYLOAD, "bid payload is not a JSON object");
            }
        }
        if (error == null) {
            title = bid.optString("title", "Ad " + id);
            description = bid.optString("description", "Native ad for placement " + id);
            callToAction = bid.optString("cta", "Learn more");
            iconUrl = bid.optString("icon", "https://ads.invalid/" + id + "/icon.png");
            rating = (float) bid.optDouble("rating", 0);
        }
        final BMError result = error;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (result == null) {
                listener.onAdLoaded(this);
            } else {
                listener.onAdLoadFailed(this, result);
            }
        });
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /** 0 when the ad has no rating. */
    public float getRating() {
        return rating;
    }

    public void registerView(View view, List<View> clickableViews) {
        unregisterView();
        adView = view;
        view.addOnAttachStateChangeListener(attachListener);
        if (clickableViews != null) {
            for (View clickView : clickableViews) {
                clickView.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onAdClicked(this);
                    }
                });
                clickViews.add(clickView);
            }
        }
        if (view.isAttachedToWindow()) {
            impress();
        }
    }

    public void unregisterView() {
        if (adView != null) {
            adView.removeOnAttachStateChangeListener(attachListener);
            adView = null;
        }
        for (View clickView : clickViews) {
            clickView.setOnClickListener(null);
        }
        clickViews.clear();
    }

    public void destroy() {
        unregisterView();
        listener = null;
    }

    private void impress() {
        if (!impressed && listener != null) {
            impressed = true;
            listener.onAdImpression(this);
        }
    }
}
