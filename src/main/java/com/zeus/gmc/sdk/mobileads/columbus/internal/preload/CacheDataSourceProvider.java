/*
 * Builds the data source factories of the video pre-cache: every factory writes into the same media cache
 * in the app's cache dir and reads what is missing over HTTP. The HTTP transfers feed the bandwidth
 * estimator.
 */
package com.zeus.gmc.sdk.mobileads.columbus.internal.preload;

import android.content.Context;

import androidx.media3.database.StandaloneDatabaseProvider;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor;
import androidx.media3.datasource.cache.SimpleCache;

import com.zeus.gmc.sdk.mobileads.columbus.internal.videocache.BandwidthEstimator;

import java.io.File;

public final class CacheDataSourceProvider {
    private static final long MAX_CACHE_BYTES = 200L * 1024 * 1024;
    /**
     * One instance per process: media3 allows a single SimpleCache on a folder.
     */
    private static SimpleCache cache;

    private CacheDataSourceProvider() {
    }

    private static synchronized SimpleCache getCache(Context context) {
        if (cache == null) {
            cache = new SimpleCache(new File(context.getCacheDir(), "video_cache"),
                    new LeastRecentlyUsedCacheEvictor(MAX_CACHE_BYTES), new StandaloneDatabaseProvider(context));
        }
        return cache;
    }

    public static CacheDataSource.Factory createDataSourceFactory(Context context) {
        Context app = context.getApplicationContext();
        DefaultHttpDataSource.Factory http = new DefaultHttpDataSource.Factory()
                .setTransferListener(BandwidthEstimator.getInstance(app).getTransferListener());
        return new CacheDataSource.Factory().setCache(getCache(app)).setUpstreamDataSourceFactory(http);
    }
}
