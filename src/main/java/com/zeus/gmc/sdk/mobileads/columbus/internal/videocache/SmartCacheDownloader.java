/*
 * Starts a partial pre-download of a video so that a requested share of its duration is in the
 * media cache before playback. startSmartDownload turns the message's preload and total durations
 * into a target percent. On the manager's smart executor it then registers a ProgressiveDownloader
 * for the URL and runs it with SmartCacheProgressListener. That listener decides when enough bytes
 * are present, finishes the message and hands any remainder to IdleCacheDownloader through
 * transferToIdleCache. The listener reads context, cacheManager and cancelDownloader from this
 * single process-wide instance.
 */
package com.zeus.gmc.sdk.mobileads.columbus.internal.videocache;

import android.content.Context;
import android.net.Uri;

import androidx.media3.common.MediaItem;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.exoplayer.offline.ProgressiveDownloader;
import com.zeus.gmc.sdk.mobileads.columbus.internal.executor.AppExecutors;
import com.zeus.gmc.sdk.mobileads.columbus.internal.preload.CacheDataSourceProvider;
import com.zeus.gmc.sdk.mobileads.columbus.internal.preload.PreloadMessage;
import com.zeus.gmc.sdk.mobileads.columbus.media3.smart.CacheEvent;
import com.zeus.gmc.sdk.mobileads.columbus.util.MLog;

import java.util.concurrent.CancellationException;

/**
 * 智能预缓存下载器，使用Media3 ProgressiveDownloader下载视频的指定百分比并在CacheManager中登记
 */
public class SmartCacheDownloader {
    private static final String tag = "SmartCacheDownloader";
    final Context context;
    private final CacheDataSource.Factory dataSourceFactory;
    final CacheManager cacheManager;
    private static volatile SmartCacheDownloader instance;

    private SmartCacheDownloader(Context context) {
        this.context = context.getApplicationContext();
        this.cacheManager = CacheManager.getInstance(this.context);
        this.dataSourceFactory = CacheDataSourceProvider.createDataSourceFactory(this.context);
    }

    /**
     * The cancel is posted to the background executor so that the calling progress callback does
     * not wait for it. Errors are only logged.
     */
    void cancelDownloader(ProgressiveDownloader downloader) {
        if (downloader == null) {
            return;
        }
        AppExecutors.background.execute(() -> {
            try {
                downloader.cancel();
                MLog.i(tag, "preloadVideo cancel() done");
            } catch (Exception e) {
                MLog.e(tag, "cancel downloader error", e);
            }
        });

    }

    public void startSmartDownload(PreloadMessage message) {
        if (message == null) {
            MLog.e(tag, "startSmartDownload: message is null");
            return;
        }

        final String url = message.url;
        // Both durations must share one unit. For example, a preload of 5000 on a total of 20000
        // gives 25.0 percent.
        float percent = (message.preloadDuration * 100.0f) / message.totalDuration;
        // Any value at or above 100 is clamped to 99. For example, a preload of 30000 on a total
        // of 20000 gives 150, which becomes 99.
        final float finalTargetPercent = percent >= 100.0f ? 99f : percent;

        // The started event fires on the caller's thread, before the task is queued. The
        // downloader itself is built and registered only when the task runs.
        cacheManager.notifyEvent(CacheEvent.SMART_CACHE_STARTED, url);
        cacheManager.getSmartExecutor().execute(() -> {
            try {
                MediaItem mediaItem = MediaItem.fromUri(Uri.parse(url));
                ProgressiveDownloader downloader = new ProgressiveDownloader(mediaItem, dataSourceFactory);
                cacheManager.addSmartDownload(url, downloader);
                // Blocks this executor thread until the listener cancels the download, the file is
                // fully cached, or the download fails.
                downloader.download(new SmartCacheProgressListener(this, message, finalTargetPercent, url, downloader));
            } catch (CancellationException e) {
                if (MLog.isDebugOn()) {
                    MLog.d(tag, "Download canceled: " + url, e);
                }
            } catch (Exception e) {
                // On failure, a message that is not yet finished is finished anyway, with the
                // error and current bandwidth attached. It is then deregistered and its URL is
                // passed on to idle caching. A message that is already finished is left alone.
                if (message != null && !message.finished) {
                    // 下载失败时也结束本次智能预缓存，并转入空闲预缓存
                    message.error = e;
                    message.bandwidth = BandwidthEstimator.getInstance(context).getCurrentBandwidth();
                    message.notifyFinished();
                    cacheManager.removeSmartDownload(url);
                    cacheManager.notifyEvent(CacheEvent.SMART_CACHE_COMPLETED, url);

                    if (MLog.isDebugOn()) {
                        MLog.d(tag, "load success url: ", url);
                        MLog.d(tag, "remove url: ", url);
                    }

                    transferToIdleCache(url);
                }
                MLog.d(tag, "Download canceled: " + url, e);
            }
        });

    }

    /**
     * 智能预缓存未下载完全的则统一下移到空闲预缓存队列去下载
     */
    public void transferToIdleCache(String url) {
        // The idle downloader applies its own checks, so the URL is skipped there if idle caching
        // is inactive or the URL is playing.
        MLog.d(tag, "transferToIdleCache: ", url);
        IdleCacheDownloader.getInstance(context).cacheVideo(url);
    }

    /**
     * Same double-checked locking as the idle downloader. Only the first caller's context is used.
     */
    public static SmartCacheDownloader getInstance(Context context) {
        if (instance == null) {
            synchronized (SmartCacheDownloader.class) {
                if (instance == null) {
                    instance = new SmartCacheDownloader(context);
                }
            }
        }
        return instance;
    }

}
