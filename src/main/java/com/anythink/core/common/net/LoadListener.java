package com.anythink.core.common.net;

import com.anythink.core.api.AdError;

/**
 * Hears the result of a request that load(id, listener) was called on.
 */
public interface LoadListener {
    void onLoadStart(int requestId);

    void onLoadFinish(int requestId, Object result);

    void onLoadError(int requestId, String error, AdError adError);

    void onLoadCanceled(int requestId);
}
