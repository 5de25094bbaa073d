package com.anythink.network.xiaomi;

import com.anythink.nativead.unitgroup.api.ATAdAppInfo;
import com.zeus.gmc.sdk.mobileads.columbus.common.GetappsAppInfo;

/**
 * The app that a native ad offers, read from the SDK's GetappsAppInfo.
 */
public class XMATAppInfo extends ATAdAppInfo {
    private final GetappsAppInfo appInfo;

    public XMATAppInfo(GetappsAppInfo appInfo) {
        this.appInfo = appInfo;
    }

    @Override
    public String getAppName() {
        return appInfo.getAppName();
    }
}
