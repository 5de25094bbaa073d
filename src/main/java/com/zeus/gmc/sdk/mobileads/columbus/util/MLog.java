/*
 * The SDK's log. Debug lines are written only while debug logging is on for the SDK's tag, switched the
 * Android way (setprop log.tag.MLog DEBUG); info and error lines always go to the log.
 */
package com.zeus.gmc.sdk.mobileads.columbus.util;

import android.util.Log;

public final class MLog {
    private static final String TAG = "MLog";

    private MLog() {
    }

    public static boolean isDebugOn() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    /**
     * Appends the values to the message; a Throwable among them is logged with its stack trace.
     */
    public static void d(String tag, String msg, Object... values) {
        if (!isDebugOn()) {
            return;
        }
        StringBuilder text = new StringBuilder(msg);
        Throwable tr = null;
        for (Object value : values) {
            if (value instanceof Throwable) {
                tr = (Throwable) value;
            } else {
                text.append(value);
            }
        }
        Log.d(tag, text.toString(), tr);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
