package com.anythink.core.api;

/**
 * Receives a network's bid request info, or why it could not be made.
 */
public interface ATBidRequestInfoListener {
    void onSuccess(ATBidRequestInfo bidRequestInfo);

    void onFailed(String message);
}
