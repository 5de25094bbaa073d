/*
 * Plain stand-in for the BidMachine ad SDK's banner view (an ad service, not served). A load fails
 * before init, without a placement, or with a bid payload that isn't a JSON object; a loaded
 * banner takes its size and shows a line of text from the payload, else from the placement id.
 * Impression when it is attached to a window, click when it is clicked.
 */
package io.bidmachine.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import io.bidmachine.BidMachine;
import io.bidmachine.utils.BMError;

public class BannerView extends FrameLayout {
    private BannerListener listener;
    private boolean loaded;
    private boolean impressed;

    public BannerView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (loaded && listener != null) {
                listener.onAdClicked(this);
            }
        });
    }

    public void setListener(BannerListener listener) {
        this.listener = listener;
    }

    public void load(final BannerRequest request) {
        BMError error = null;
        JSONObject bid = new JSONObject();
        if (!BidMachine.isInitialized()) {
            error = new BMError(BMError.NOT_INITIALIZED, "BidMachine is not initialized");
        } else if (TextUtils.isEmpty(request.placementId)) {
            error = new BMError(BMError.BAD_REQUEST, "placement id is empty");
        } else if (!TextUtils.isEmpty(request.bidPayload)) {
            try {
                bid = new JSONObject(request.bidPayload);
            } catch (JSONException e) {
                error = new BMError(BMError.BAD_PAYLOAD, "bid payload is not a JSON object");
            }
        }
        final BMError result = error;
        final String text = bid.optString("title", "Ad " + request.placementId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (result != null) {
                if (listener != null) {
                    listener.onAdLoadFailed(this, result);
                }
                return;
            }
            float density = getResources().getDisplayMetrics().density;
            setMinimumWidth(Math.round(request.size.width * density));
            setMinimumHeight(Math.round(request.size.height * density));
            removeAllViews();
            TextView textView = new TextView(getContext());
            textView.setText(text);
            addView(textView);
            loaded = true;
            if (listener != null) {
                listener.onAdLoaded(this);
            }
            impress();
        });
    }

    public boolean canShow() {
        return loaded;
    }

    public void destroy() {
        loaded = false;
        listener = null;
        removeAllViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        impress();
    }

    private void impress() {
        if (loaded && !impressed && listener != null && isAttachedToWindow()) {
            impressed = true;
            listener.onAdImpression(this);
        }
    }
}
