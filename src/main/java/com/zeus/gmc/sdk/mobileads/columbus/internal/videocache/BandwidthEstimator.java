/*
 * Measures the bandwidth of the pre-cache downloads: a media3 DefaultBandwidthMeter listens to their HTTP
 * transfers (see CacheDataSourceProvider) and its estimate is handed out in bytes per second, the unit of
 * the video bitrate that SmartCacheProgressListener compares it with.
 */
package com.zeus.gmc.sdk.mobileads.columbus.internal.videocache;

import android.content.Context;

import androidx.media3.datasource.TransferListener;
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter;

public final class BandwidthEstimator {
    private static volatile BandwidthEstimator instance;
    private final DefaultBandwidthMeter meter;

    private BandwidthEstimator(Context context) {
        meter = new DefaultBandwidthMeter.Builder(context.getApplicationContext()).build();
    }

    public static BandwidthEstimator getInstance(Context context) {
        if (instance == null) {
            synchronized (BandwidthEstimator.class) {
                if (instance == null) {
                    instance = new BandwidthEstimator(context);
                }
            }
        }
        return instance;
    }

    public TransferListener getTransferListener() {
        return meter;
    }

    /**
     * The meter's estimate (bits per second) in bytes per second.
     */
    public long getCurrentBandwidth() {
        return meter.getBitrateEstimate() / 8;
    }
}
