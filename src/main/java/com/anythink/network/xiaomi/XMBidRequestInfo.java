package com.anythink.network.xiaomi;

import android.content.Context;
import android.text.TextUtils;

import com.anythink.core.api.ATBidRequestInfo;
import com.anythink.core.api.ATInitMediation;
import com.zeus.gmc.sdk.mobileads.columbus.ad.AdGlobalSdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Map;

/**
 * This network's part of a bidding request: the SDK's bid token for the position, the MIUI version
 * and, for a banner, its size. Not valid without a token.
 */
public class XMBidRequestInfo extends ATBidRequestInfo {
    private final String token;
    private final JSONObject requestJson = new JSONObject();

    public XMBidRequestInfo(Context context, Map<String, Object> serverExtras) {
        String placementId = ATInitMediation.getStringFromMap(serverExtras, "position_id");
        token = AdGlobalSdk.getBidToken(context, placementId);
        try {
            requestJson.put("unit_id", placementId);
            requestJson.put("bid_token", token);
            requestJson.put("miui_version", XMATConst.getMIUIVersionName());
        } catch (JSONException ignored) {
        }
    }

    /** The banner's size as XMATBannerAdapter loads it: one of its sizes, else 320x50. */
    public void fillBannerData(Map<String, Object> serverExtras) {
        String size = ATInitMediation.getStringFromMap(serverExtras, "size");
        if (!Arrays.asList("320x100", "300x250", "468x90", "728x90").contains(size)) {
            size = "320x50";
        }
        String[] widthHeight = size.split("x");
        try {
            requestJson.put("ad_width", Integer.parseInt(widthHeight[0]));
            requestJson.put("ad_height", Integer.parseInt(widthHeight[1]));
        } catch (JSONException ignored) {
        }
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(token);
    }

    @Override
    public JSONObject toRequestJSONObject() {
        return requestJson;
    }
}
