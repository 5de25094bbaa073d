// Plain stand-in for the ad SDK's global entry point (an ad service: not rebuilt here). It keeps the
// init state, the debug switch and the consent in memory, and makes bid tokens from its input.
package com.zeus.gmc.sdk.mobileads.columbus.ad;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;

public class AdGlobalSdk {
    private static final String VERSION = "1.0.0-standin";
    private static volatile boolean debugOn;
    private static volatile boolean gdprConsent;
    private static volatile String appKey;

    public static String getColumbusVersion() {
        return VERSION;
    }

    public static void setDebugOn(boolean on) {
        debugOn = on;
    }

    public static void setGDPRConsent(boolean consent) {
        gdprConsent = consent;
    }

    public static void initialize(Context context, String appKey, String appSecret, String slotId) {
        if (context == null || TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
            throw new IllegalArgumentException("context, app key and app secret are required");
        }
        AdGlobalSdk.appKey = appKey;
        if (debugOn) {
            Log.d("AdGlobalSdk", "initialized for " + appKey);
        }
    }

    /** Whether initialize has run; the ads of this stand-in refuse to load before it. */
    public static boolean isInitialized() {
        return appKey != null;
    }

    /** The bid token for a place: empty before initialize or without a place id. */
    public static String getBidToken(Context context, String placeId) {
        if (!isInitialized() || TextUtils.isEmpty(placeId)) {
            return "";
        }
        String raw = appKey + "|" + context.getPackageName() + "|" + placeId + "|" + (gdprConsent ? 1 : 0);
        return Base64.encodeToString(raw.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
