package com.anythink.core.api;

import org.json.JSONObject;

/**
 * What one network sends in a bidding request, as JSON.
 */
public abstract class ATBidRequestInfo {
    public abstract JSONObject toRequestJSONObject();
}
