package com.anythink.core.common.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One impression for the "tk" channel: its ad type and the values to report.
 */
public class ImpressionData {
    public String adType;
    public final JSONObject values = new JSONObject();

    public String getAdType() {
        return adType;
    }

    /**
     * The values as JSON, with the ad type and the placement they were reported for.
     */
    public JSONObject getValue(int placementId) throws JSONException {
        JSONObject json = new JSONObject(values.toString());
        json.put("ad_type", adType);
        json.put("placement_id", placementId);
        return json;
    }
}
