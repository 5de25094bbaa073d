package com.anythink.network.bidmachine;

import com.anythink.core.api.ATBidRequestInfo;
import com.anythink.core.api.ATInitMediation;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * What a bidding request sends for this network: the unit id and the SDK's bid token, and for a
 * banner its size.
 */
public class BmaBidRequestInfo extends ATBidRequestInfo {
    private final JSONObject requestJson = new JSONObject();

    public BmaBidRequestInfo(Map<String, Object> serverExtra, String token) {
        put("unit_id", ATInitMediation.getStringFromMap(serverExtra, "unit_id"));
        put("token", token);
    }

    /**
     * Adds the size for format code 2 (banner), read from the same "size" key as the load.
     */
    public void fillBannerData(Map<String, Object> serverExtra, int format) {
        if (format == 2) {
            put("size", ATInitMediation.getStringFromMap(serverExtra, "size", "320x50"));
        }
    }

    @Override
    public JSONObject toRequestJSONObject() {
        return requestJson;
    }

    private void put(String key, String value) {
        try {
            requestJson.put(key, value);
        } catch (JSONException ignored) {
        }
    }
}
