/*
 * The events of the video pre-cache that CacheManager hands to its listeners: the start and the end of a
 * smart (partial) download and of an idle (whole-file) download. The IDEL spelling is the one the callers use.
 */
package com.zeus.gmc.sdk.mobileads.columbus.media3.smart;

public enum CacheEvent {
    SMART_CACHE_STARTED,
    SMART_CACHE_COMPLETED,
    IDEL_CACHE_STARTED,
    IDEL_CACHE_COMPLETED
}
