/*
 * Holds the network id and resolves the BidMachine SDK version, caching it in a static field.
 */
package com.anythink.network.bidmachine;

import android.text.TextUtils;

import java.lang.reflect.Field;

public class BmaATConst {
    public static final int NETWORK_FIRM_ID = 65;
    public static String version = "";

    public static String getNetworkVersion() {
        try {
            if (!TextUtils.isEmpty(version)) {
                return version;
            }
            // Reflection reads the static VERSION field; any failure, such as the class being
            // absent, is swallowed and leaves the cache empty.
            Class<?> clazz = Class.forName("io.bidmachine.BidMachine");
            Field field = clazz.getDeclaredField("VERSION");
            field.setAccessible(true);
            version = (String) field.get(null);
        } catch (Throwable ignored) {
        }
        try {
            // An empty result falls back to a fixed string, which is then cached as well.
            if (TextUtils.isEmpty(version)) {
                version = "3.3.0";
            }
        } catch (Throwable ignored) {
        }
        return version;
    }

    public static class DEBUGGER_CONFIG {
        public static final int BID_MACHINE_NETWORK = NETWORK_FIRM_ID;
    }
}
