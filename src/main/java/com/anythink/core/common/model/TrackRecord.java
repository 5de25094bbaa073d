package com.anythink.core.common.model;

/**
 * The impression the host reports through BackgroundSync.reportEvent.
 */
public class TrackRecord extends ImpressionData {
}
