package com.anythink.core.settings;

import org.json.JSONObject;

/**
 * An app's upload settings: the mode, how many records one batch request carries, and the
 * address of each channel ("tk" for reports, "da" for ad records).
 */
public class AppSettings {
    private final JSONObject json;

    AppSettings(JSONObject json) {
        this.json = json;
    }

    public int getMode() {
        return json.optInt("mode");
    }

    public int getLimit() {
        return json.optInt("limit");
    }

    public String getAddress(String channel) {
        return json.optString(channel);
    }
}
