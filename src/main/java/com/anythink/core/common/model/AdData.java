package com.anythink.core.common.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ad record for the "da" channel. AdTask stamps timestamp when the record is submitted.
 */
public class AdData {
    public String unitId;
    public String adType;
    public String timestamp;

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("unit_id", unitId);
        json.put("ad_type", adType);
        json.put("timestamp", timestamp);
        return json;
    }
}
