/*
 * Reads an app's upload settings from private SharedPreferences, where each app id holds a JSON
 * string. It also loads the default settings from a bundled resource next to this class and keeps
 * them for later calls. Dispatch uses the app's settings when it finds them and the defaults when
 * it does not.
 */
package com.anythink.core.settings;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Settings kept per app id, as JSON, in the SDK's SharedPreferences, and the default settings
 * shipped in default_settings.json.
 */
public class SettingsProvider {
    public static final String PREFS_NAME = "anythink_settings";
    private static AppSettings defaults;
    private final SharedPreferences prefs;

    private SettingsProvider(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static SettingsProvider getInstance(Context context) {
        // A new provider for each call; all of them read the same preferences file.
        return new SettingsProvider(context);
    }

    /**
     * Synchronized, so the resource is read by one thread at a time; after the first success the
     * cached object is returned.
     */
    public static synchronized AppSettings getDefault() {
        if (defaults == null) {
            // A missing resource makes in null, and the NullPointerException that follows is
            // caught below.
            try (InputStream in = SettingsProvider.class.getResourceAsStream("default_settings.json")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                defaults = new AppSettings(new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8)));
            } catch (Exception e) {
                // When loading fails, defaults stays null, so the next call tries the resource
                // again.
                throw new IllegalStateException("default_settings.json", e);
            }
        }
        return defaults;
    }

    /**
     * The settings kept for appId, or null when there are none or they are not valid JSON.
     */
    public AppSettings getSettings(String appId) {
        String json = prefs.getString(appId, null);
        if (json == null) {
            return null;
        }
        try {
            return new AppSettings(new JSONObject(json));
        } catch (Exception e) {
            // Malformed JSON gives null, which makes Dispatch fall back to the defaults.
            return null;
        }
    }
}
