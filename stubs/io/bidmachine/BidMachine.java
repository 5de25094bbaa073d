/*
 * Plain stand-in for the BidMachine ad SDK's entry class (an ad service, not served by any
 * registry). Init succeeds for a non-empty source id; the bid token is made from the source id,
 * the format and the privacy settings. Callbacks come on the main looper.
 */
package io.bidmachine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

public final class BidMachine {
    public static final String VERSION = "1.0-standin";
    private static final String TAG = "BidMachine";
    private static volatile String sourceId;
    private static boolean coppa;
    private static boolean consent;
    private static String usPrivacy = "";
    private static boolean loggingEnabled;
    private static boolean testMode;

    private BidMachine() {
    }

    public static void setCoppa(boolean value) {
        coppa = value;
    }

    public static void setConsentConfig(boolean hasConsent, String consentString) {
        consent = hasConsent;
    }

    public static void setUSPrivacyString(String value) {
        usPrivacy = value;
    }

    public static void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    public static void setTestMode(boolean enabled) {
        testMode = enabled;
    }

    public static boolean isInitialized() {
        return sourceId != null;
    }

    public static void initialize(Context context, final String id, final InitializationCallback callback) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            sourceId = id;
            if (loggingEnabled) {
                Log.d(TAG, "initialized for source " + id);
            }
            if (callback != null) {
                callback.onInitialized();
            }
        });
    }

    /** An empty token before init or without a format. */
    public static void getBidToken(Context context, AdsFormat format, final BidTokenCallback callback) {
        final String token = isInitialized() && format != null
                ? sourceId + ":" + format.name() + ":gdpr=" + (consent ? 1 : 0) + ":coppa=" + (coppa ? 1 : 0)
                + ":us=" + usPrivacy + (testMode ? ":test" : "")
                : "";
        new Handler(Looper.getMainLooper()).post(() -> callback.onCollected(token));
    }
}
