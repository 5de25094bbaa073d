package com.anythink.core.common.model;

/**
 * The ad record the host reports through BackgroundSync.reportItem.
 */
public class DataRecord extends AdData {
}
