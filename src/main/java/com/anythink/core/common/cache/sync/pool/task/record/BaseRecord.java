/*
 * Plain holder for one stored request row: identifiers, timestamp, type, placement and the payload
 * string in content, plus two private helpers for formatting.
 */
package com.anythink.core.common.cache.sync.pool.task.record;

import org.json.JSONObject;

public class BaseRecord {

    public static final String BUSINESS_TYPE_KEY = "business_type";

    public static final int TYPE_REQUEST = 1000;
    public static final int TYPE_LOAD = 1001;

    public String requestId;
    public String unitKey;
    public long timestamp;
    public int requestType;
    public String placementId;
    public String content;
    public String extra;

    /**
     * For TYPE_REQUEST this yields {"business_type":1000}; a put failure is printed and the
     * object's text is returned without the key.
     */
    private static String buildBusinessType(int requestType) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put(BUSINESS_TYPE_KEY, requestType);
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return jSONObject.toString();
    }

    private String describe() {
        return unitKey + "--extra: " + extra + "--requestType: " + requestType + "--content:" + content;
    }

}
