/*
 * Each network's init manager implements the abstract calls to start its SDK, to name itself and
 * its versions, and to pass on consent. The static readers pull typed values out of a server extra
 * map. They never throw: a null map, a missing key or unreadable text gives the default, false or
 * 0.
 */
package com.anythink.core.api;

import android.content.Context;

import java.util.Map;

/**
 * Base of a network's init manager, with readers for the server extras, whose values may arrive
 * as strings.
 */
public abstract class ATInitMediation {

    public abstract void initSDK(Context context, Map<String, Object> serverExtra, MediationInitCallback callback);

    public abstract String getNetworkName();

    public abstract String getNetworkVersion();

    public abstract String getNetworkSDKClass();

    public abstract String getAdapterVersion();

    public abstract boolean setUserDataConsent(Context context, boolean isConsent, boolean isEUTraffic);

    /**
     * With no default given, a null map or a missing key gives the empty string.
     */
    public static String getStringFromMap(Map<String, Object> map, String key) {
        return getStringFromMap(map, key, "");
    }

    public static String getStringFromMap(Map<String, Object> map, String key, String defaultValue) {
        Object value = map != null ? map.get(key) : null;
        // Any non-null value is turned into text with toString, so a number 5 comes back as "5".
        return value != null ? value.toString() : defaultValue;
    }

    public static boolean getBooleanFromMap(Map<String, Object> map, String key) {
        Object value = map != null ? map.get(key) : null;
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        // A missing key makes String.valueOf give "null", which gives false; only "true" in any
        // case, or "1", gives true.
        return "true".equalsIgnoreCase(String.valueOf(value)) || "1".equals(String.valueOf(value));
    }

    public static int getIntFromMap(Map<String, Object> map, String key) {
        Object value = map != null ? map.get(key) : null;
        if (value instanceof Number) {
            // A Number is cut to an int, so 2.9 gives 2.
            return ((Number) value).intValue();
        }
        try {
            // Text is trimmed first, so " 42 " gives 42; "4.5", "abc" or a missing key ("null")
            // fail to parse and give 0.
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
