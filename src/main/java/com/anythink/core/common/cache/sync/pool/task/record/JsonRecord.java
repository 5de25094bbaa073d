/*
 * Stored row whose content is JSON text, carrying its creation time, an id derived from that time
 * and a request count.
 */
package com.anythink.core.common.cache.sync.pool.task.record;

import com.anythink.core.common.utils.CryptoUtil;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonRecord extends BaseRecord {

    private int requestCount;

    public JsonRecord() {
        timestamp = System.currentTimeMillis();
        requestId = CryptoUtil.md5(timestamp + "");
    }

    /**
     * Returns null instead of throwing when content is not valid JSON, so callers must check the
     * result.
     */
    public final JSONObject getContentJson() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(content);
        } catch (JSONException e) {
        }
        return jsonObject;
    }

    public final int getRequestCount() {
        return requestCount;
    }

    public final void setRequestCount(int count) {
        requestCount = count;
    }
}
