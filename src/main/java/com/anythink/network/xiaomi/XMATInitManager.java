/*
 * Runs the ad SDK's one-time setup for all the adapters and queues callers that arrive while setup
 * is in progress. initSDK answers at once when initialized is set. Otherwise, under lock, the
 * first caller sets initializing and later callers only enqueue their callbacks. That first caller
 * reads the credentials, initializes AdGlobalSdk and calls notifyInitCallbacks, which answers
 * every queued callback and clears initializing. A failed setup leaves initialized false, so the
 * next call tries again.
 */
package com.anythink.network.xiaomi;

import android.content.Context;
import android.text.TextUtils;

import com.anythink.core.api.ATBidRequestInfoListener;
import com.anythink.core.api.ATInitMediation;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.MediationInitCallback;
import com.zeus.gmc.sdk.mobileads.columbus.ad.AdGlobalSdk;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class XMATInitManager extends ATInitMediation {
    private static final String TAG = "XMATInitManager";
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile XMATInitManager instance;
    /**
     * Created lazily by the first caller that starts an init, and read or changed only while
     * holding lock.
     */
    private List<MediationInitCallback> callbacks;
    private final Object lock = new Object();
    /**
     * True from the moment a caller claims the setup until notifyInitCallbacks runs.
     */
    private AtomicBoolean initializing = new AtomicBoolean(false);
    /**
     * Set only after AdGlobalSdk.initialize returns without throwing, and never reset.
     */
    private boolean initialized;

    private XMATInitManager() {
    }

    public static XMATInitManager getInstance() {
        if (instance == null) {
            synchronized (XMATInitManager.class) {
                if (instance == null) {
                    instance = new XMATInitManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void initSDK(Context context, Map<String, Object> serverExtras, MediationInitCallback callback) {
        // Once setup has succeeded, this fast path answers without taking the lock.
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
            // Another caller is already running the setup, so this callback is answered by that
            // caller's notifyInitCallbacks.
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
            // Set while still holding lock, so only one caller at a time gets past this block to
            // perform the setup.
            initializing.set(true);
        }

        // Credentials come from the server extras keys app_key and app_secret; if either is empty,
        // every queued callback fails.
        final String accountId = getStringFromMap(serverExtras, "app_key");
        final String accountToken = getStringFromMap(serverExtras, "app_secret");
        final String slotId = "YOUR_COLUMBUS_KEY";

        if (TextUtils.isEmpty(accountId) || TextUtils.isEmpty(accountToken)) {
            // Fails before touching the SDK; initialized stays false, so a later call tries again.
            notifyInitCallbacks(false, "", "xiaomi init failed: app_key or app_secret is empty");
            return;
        }

        if (ATSDK.isNetworkLogDebug()) {
            AdGlobalSdk.setDebugOn(true);
        }

        try {
            // The GDPR consent from the server extras is applied before initialize is called.
            AdGlobalSdk.setGDPRConsent(getBooleanFromMap(serverExtras, "gdpr_consent"));
            AdGlobalSdk.initialize(context.getApplicationContext(), accountId, accountToken, slotId);

        } catch (Throwable t) {
            // Any Throwable from the consent or initialize call fails every queued callback with
            // the throwable's message.
            notifyInitCallbacks(false, "", t.getMessage());
            return;
        }
        // Set before notifying, so callbacks that call initSDK again take the fast path.
        initialized = true;
        notifyInitCallbacks(true, null, null);

    }

    /**
     * Answers every queued callback with the same outcome, then empties the queue and clears
     * initializing. All of this runs under lock, so no caller can enqueue between the answers and
     * the reset. Failure text is failCode + " | " + failMsg; for example, ("", "boom") gives " |
     * boom".
     */
    private void notifyInitCallbacks(boolean isSuccess, String failCode, String failMsg) {
        synchronized (lock) {
            int callbackSize = callbacks.size();
            for (int i = 0; i < callbackSize; i++) {
                MediationInitCallback callback = callbacks.get(i);
                if (callback != null) {
                    if (isSuccess) {
                        callback.onSuccess();
                    } else {
                        callback.onFail(failCode + " | " + failMsg);
                    }
                }
            }
            callbacks.clear();
            initializing.set(false);
        }
    }

    @Override
    public String getNetworkName() {
        return "xiaomi";
    }

    @Override
    public String getNetworkVersion() {
        return XMATConst.getNetworkVersion();
    }

    @Override
    public String getNetworkSDKClass() {
        return "com.zeus.gmc.sdk.mobileads.columbus.ad.AdGlobalSdk";
    }

    @Override
    public String getAdapterVersion() {
        return "UA_6.5.11.1";
    }

    @Override
    public boolean setUserDataConsent(Context context, boolean isConsent, boolean isEUTraffic) {
        // The consent flag goes straight to the SDK; context and isEUTraffic are not used, and the
        // result is always true.
        AdGlobalSdk.setGDPRConsent(isConsent);
        return true;
    }

    /**
     * Initializes first, then builds XMBidRequestInfo from serverExtras, adding banner data when
     * isBanner is true. Info that fails isValid is reported as a failure instead of being passed
     * on.
     */
    final void requestBidInfo(final Context context, final Map<String, Object> serverExtras, final boolean isBanner, final ATBidRequestInfoListener requestListener) {

        getInstance().initSDK(context, serverExtras, new MediationInitCallback() {
            @Override
            public void onSuccess() {
                XMBidRequestInfo info = new XMBidRequestInfo(context, serverExtras);
                if (isBanner) {
                    info.fillBannerData(serverExtras);
                }
                if (!info.isValid()) {
                    if (requestListener != null) {
                        requestListener.onFailed("Network BidToken or Custom bid info is Empty.");
                    }
                    return;
                }
                if (requestListener != null) {
                    requestListener.onSuccess(info);
                }
            }

            @Override
            public void onFail(String msg) {
                if (requestListener != null) {
                    requestListener.onFailed(msg);
                }
            }
        });

    }
}
