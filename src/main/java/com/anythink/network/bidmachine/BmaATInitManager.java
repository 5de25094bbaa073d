/*
 * Singleton that initializes the BidMachine SDK once, passes the result to every waiting caller,
 * and fetches bid tokens for the adapters. initSDK returns at once when initialized is set.
 * Otherwise it queues the callback under the lock. Only the first caller applies the privacy and
 * test settings from serverExtra and calls BidMachine.initialize. notifyCallbacks delivers success
 * or failure to all queued callbacks, clears the queue and resets initializing, so a failed init
 * can start again on the next call.
 */
package com.anythink.network.bidmachine;

import android.content.Context;
import android.text.TextUtils;

import com.anythink.core.api.ATBidRequestInfoListener;
import com.anythink.core.api.ATInitMediation;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.MediationInitCallback;

import io.bidmachine.AdsFormat;
import io.bidmachine.BidMachine;
import io.bidmachine.BidTokenCallback;
import io.bidmachine.InitializationCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class BmaATInitManager extends ATInitMediation {
    /**
     * Set only from the SDK's initialized callback and never reset; it is read once without the
     * lock as a fast path.
     */
    private boolean initialized;
    private final Object lock = new Object();
    /**
     * Keyed by id; empty ids are ignored on add and remove.
     */
    private final Map<String, Object> listenerObjects = new HashMap<>();
    /**
     * Created lazily by the first initializing caller and guarded by lock; it holds the callers
     * waiting for the current init.
     */
    private List<MediationInitCallback> callbacks;
    /**
     * True from the first caller's setup until notifyCallbacks runs; while it is true, later
     * callers only enqueue.
     */
    private final AtomicBoolean initializing = new AtomicBoolean(false);
    private static volatile BmaATInitManager instance;
    private final static String TAG = BmaATInitManager.class.getSimpleName();

    static String getTag() {
        return TAG;
    }

    private BmaATInitManager() {
    }

    /**
     * add listener Object
     */
    public void addListenerObject(String id, Object obj) {
        if (!TextUtils.isEmpty(id)) {
            listenerObjects.put(id, obj);
        }
    }

    /**
     * remove listener Object
     */
    public void removeListenerObject(String id) {
        if (!TextUtils.isEmpty(id)) {
            listenerObjects.remove(id);
        }
    }

    public static BmaATInitManager getInstance() {
        // Double-checked locking; the volatile field makes the built instance visible to other
        // threads.
        if (instance == null) {
            synchronized (BmaATInitManager.class) {
                if (instance == null) {
                    instance = new BmaATInitManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void initSDK(final Context context, final Map<String, Object> serverExtra, MediationInitCallback callback) {
        // Once init has finished, the callback runs synchronously on the caller's thread.
        if (initialized) {
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }
        synchronized (lock) {
            // An init that ended while this caller waited for the lock is not run again.
            if (initialized) {
                if (callback != null) {
                    callback.onSuccess();
                }
                return;
            }
            // While another init runs, the callback joins the queue; callbacks is non-null here
            // because the caller that set initializing created it.
            if (initializing.get()) {
                if (callback != null) {
                    callbacks.add(callback);
                }
                return;
            }
            if (callbacks == null) {
                callbacks = new ArrayList<>();
            }
            if (callback != null) {
                callbacks.add(callback);
            }
            initializing.set(true);
        }
        // Only the first caller reaches this point, and it runs outside the lock, so other callers
        // can still queue while the SDK initializes.
        String srcId = getStringFromMap(serverExtra, "source_id");
        if (TextUtils.isEmpty(srcId)) {
            // An empty source id fails every queued callback, including any that joined meanwhile,
            // and clears initializing, so a later call tries again.
            notifyCallbacks(false, "", "bidmachine init failed: source_id is empty");
            return;
        }
        try {
            boolean app_ccpa_switch = getBooleanFromMap(serverExtra, "app_ccpa_switch");
            boolean app_coppa_switch = getBooleanFromMap(serverExtra, "app_coppa_switch");
            boolean gdpr_consent = getBooleanFromMap(serverExtra, "gdpr_consent");
            BidMachine.setCoppa(app_coppa_switch);
            BidMachine.setConsentConfig(gdpr_consent, null);
            // The CCPA switch selects one of two fixed US Privacy strings.
            BidMachine.setUSPrivacyString(app_ccpa_switch ? "1YY-" : "1YN-");
            BidMachine.setLoggingEnabled(ATSDK.isNetworkLogDebug());
            int is_test = getIntFromMap(serverExtra, "is_test");
            // Test mode is turned on only for the value 1; any other value leaves it unchanged.
            if (is_test == 1) {
                BidMachine.setTestMode(true);
            }
            // Success arrives only through this callback; the flag is set before notifying, so
            // callbacks that start new loads take the fast path.
            BidMachine.initialize(context, srcId, new InitializationCallback() {
                @Override
                public void onInitialized() {
                    initialized = true;
                    notifyCallbacks(true, null, null);
                }
            });
        } catch (Exception exception) {
            // A synchronous exception from the settings or from initialize fails all waiters with
            // an empty code.
            notifyCallbacks(false, "", exception.getMessage());
        }
    }

    /**
     * notify init listeners
     */
    private void notifyCallbacks(boolean success, String code, String message) {
        synchronized (lock) {
            for (int i = 0, size = callbacks.size(); i < size; i++) {
                MediationInitCallback mediationInitListener = callbacks.get(i);
                if (mediationInitListener != null) {
                    if (success) {
                        mediationInitListener.onSuccess();
                    } else {
                        // Code and message are joined with " | "; for example, code "" and message
                        // "x" give " | x".
                        mediationInitListener.onFail(code + " | " + message);
                    }
                }
            }
            // Clearing the queue and resetting the flag after delivery lets a failed init start
            // fresh on the next initSDK call.
            callbacks.clear();
            initializing.set(false);
        }
    }


    @Override
    public String getNetworkName() {
        return "Bidmachine";
    }

    @Override
    public String getNetworkVersion() {
        return BmaATConst.getNetworkVersion();
    }

    @Override
    public String getNetworkSDKClass() {
        return "io.bidmachine.BidMachine";
    }

    @Override
    public String getAdapterVersion() {
        return "UA_6.5.11.1";
    }

    @Override
    public boolean setUserDataConsent(Context context, boolean result, boolean isEUTraffic) {
        try {
            // Only result reaches the SDK; any exception is ignored and the method still returns
            // true.
            BidMachine.setConsentConfig(result, null);
        } catch (Exception ignored) {
        }
        return true;
    }

    /**
     * fetch Bidding info
     */
    final void fetchBidRequestInfo(final Context context, final Map<String, Object> serverExtra, final int format, final ATBidRequestInfoListener infoListener) {
        // The token is requested only after init succeeds; an init failure goes straight to
        // infoListener.onFailed.
        BmaATInitManager.getInstance().initSDK(context, serverExtra, new MediationInitCallback() {
            @Override
            public void onSuccess() {
                // This is null for a banner size outside the three listed or for a format number
                // not handled there.
                AdsFormat adsFormat = getAdsFormat(format, serverExtra);
                BidMachine.getBidToken(context.getApplicationContext(), adsFormat, new BidTokenCallback() {
                    @Override
                    public void onCollected(String token) {
                        // An empty token is reported as a failure rather than as bid info.
                        if (!TextUtils.isEmpty(token)) {
                            BmaBidRequestInfo bidRequestInfo = new BmaBidRequestInfo(serverExtra, token);
                            bidRequestInfo.fillBannerData(serverExtra, format);
                            if (infoListener != null) {
                                infoListener.onSuccess(bidRequestInfo);
                            }
                        } else {
                            if (infoListener != null) {
                                infoListener.onFailed("Network BidToken or Custom bid info is Empty.");
                            }
                        }
                    }
                });

            }

            @Override
            public void onFail(String message) {
                if (infoListener != null) {
                    infoListener.onFailed(message);
                }
            }
        });

    }

    // format: 0 native, 1 rewarded, 2 banner, 3 interstitial
    private static AdsFormat getAdsFormat(int format, Map<String, Object> map) {
        if (format == 1) {
            return AdsFormat.Rewarded;
        } else if (format == 3) {
            return AdsFormat.Interstitial;
        } else if (format == 0) {
            return AdsFormat.Native;
        } else if (format == 2) {
            // A missing "size" defaults to "320x50". For example, "300x250" gives Banner_300x250,
            // while "468x60" breaks out and returns null.
            if (map != null) {
                String size = getStringFromMap(map, "size", "320x50");
                if (!TextUtils.isEmpty(size)) {
                    switch (size) {
                        case "300x250":
                            return AdsFormat.Banner_300x250;
                        case "320x50":
                            return AdsFormat.Banner_320x50;
                        case "728x90":
                            return AdsFormat.Banner_728x90;
                        default:
                            break;
                    }
                }
            }
        }
        return null;
    }

    static String getPayload(Map<String, Object> extra) {
        // A null map yields an empty string, which callers treat as having no payload.
        return extra != null ? getStringFromMap(extra, "payload") : "";
    }
}
