// Plain stand-in for the ad SDK's app info of an app-install ad (an ad service: not rebuilt here),
// read from the "app" object of a bid payload.
package com.zeus.gmc.sdk.mobileads.columbus.common;

import org.json.JSONObject;

public class GetappsAppInfo {
    private final JSONObject app;

    public GetappsAppInfo(JSONObject app) {
        this.app = app;
    }

    public String getAppName() {
        return app.optString("name");
    }
}
