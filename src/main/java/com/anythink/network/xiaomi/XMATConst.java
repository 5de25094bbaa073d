/*
 * Holds the network firm id and two static lookups: the ad SDK's version string, and a system
 * property read by reflection and cached. Both lookups catch their errors and return an empty
 * string on failure.
 */
package com.anythink.network.xiaomi;

import android.os.Build;
import android.text.TextUtils;

import com.zeus.gmc.sdk.mobileads.columbus.ad.AdGlobalSdk;

import java.lang.reflect.Method;

public class XMATConst {
    public static final int NETWORK_FIRM_ID = 81;

    private static String miuiVersionName = "";

    public static String getNetworkVersion() {
        try {
            // Any exception from the SDK call yields "" instead of propagating.
            return AdGlobalSdk.getColumbusVersion();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getMIUIVersionName() {
        // A non-empty cached value is returned without another reflective call; an empty result is
        // tried again on the next call.
        if (!TextUtils.isEmpty(miuiVersionName)) {
            return miuiVersionName;
        }
        // The property is read only when Build.MANUFACTURER equals this fixed string; on other
        // devices the method returns "".
        if (Build.MANUFACTURER.equals("Xiaomi")) {
            try {
                Class<?> clzSystemProperties = Class.forName("android.os.SystemProperties");
                //填写要获取的属性
                String key = "ro.miui.ui.version.name";
                Method getMethod = clzSystemProperties.getMethod("get", String.class);
                // The static get method is invoked reflectively with the key, and its result is
                // cached in the static field.
                miuiVersionName = (String)getMethod.invoke(clzSystemProperties, key);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return miuiVersionName;
    }

    public static class DEBUGGER_CONFIG {
        public static final int XM_NETWORK = NETWORK_FIRM_ID;
    }
}
