/*
 * Queues background downloads of whole video files into the shared media cache, but only while the
 * cache manager reports idle caching as active. cacheVideo checks the manager's state and its
 * playing set. It then registers a ProgressiveDownloader under the URL and runs it on the
 * manager's idle executor. IdleCacheProgressListener watches the progress and uses
 * onDownloadComplete and cancelDownloader here to remove the registration and report the end. One
 * instance per process holds the application context, the manager and the cache data source
 * factory that every download shares.
 */
package com.zeus.gmc.sdk.mobileads.columbus.internal.videocache;

import android.content.Context;
import android.net.Uri;

import androidx.media3.common.MediaItem;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.exoplayer.offline.ProgressiveDownloader;
import com.zeus.gmc.sdk.mobileads.columbus.internal.executor.AppExecutors;
import com.zeus.gmc.sdk.mobileads.columbus.internal.preload.CacheDataSourceProvider;
import com.zeus.gmc.sdk.mobileads.columbus.media3.smart.CacheEvent;
import com.zeus.gmc.sdk.mobileads.columbus.util.MLog;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 空闲预缓存下载器，使用Media3 ProgressiveDownloader下载视频并在CacheManager中登记
 */
public class IdleCacheDownloader {
    private static final String tag = "IdleCacheDownloader";
    private final Context context;
    private final CacheDataSource.Factory dataSourceFactory;
    /**
     * Package-private so the progress listener can read the playing set and deregister through it.
     */
    final CacheManager cacheManager;
    private static volatile IdleCacheDownloader instance;

    private IdleCacheDownloader(Context context) {
        // Keeps the application context, so the process-wide singleton does not hold on to an
        // Activity passed in by a caller.
        this.context = context.getApplicationContext();
        this.cacheManager = CacheManager.getInstance(this.context);
        this.dataSourceFactory = CacheDataSourceProvider.createDataSourceFactory(this.context);
    }

    void cancelDownloader(ProgressiveDownloader downloader) {
        if (downloader == null) {
            return;
        }
        // The cancel is posted to the background executor, so a caller such as the progress
        // callback on the download thread returns at once. A failing cancel is only logged.
        AppExecutors.background.execute(() -> {
            try {
                downloader.cancel();
                MLog.i(tag, "preloadVideo cancel() done");
            } catch (Exception e) {
                MLog.e(tag, "cancel downloader error", e);
            }
        });
    }

    /**
     * Removes the URL's registration before announcing the completion event. The failure path in
     * cacheVideo uses this too, so success and failure end in the same event.
     */
    final void onDownloadComplete(String url, ProgressiveDownloader downloader) {
        cacheManager.removeIdleDownload(url, downloader);
        cacheManager.notifyEvent(CacheEvent.IDEL_CACHE_COMPLETED,url);
    }

    /**
     * Double-checked locking on the volatile field. Only the context of the first call is kept.
     */
    public static IdleCacheDownloader getInstance(Context context) {
        if (instance == null) {
            synchronized (IdleCacheDownloader.class) {
                if (instance == null) {
                    instance = new IdleCacheDownloader(context);
                }
            }
        }
        return instance;
    }

    public void cacheVideo(String url) {
        if (MLog.isDebugOn()) {
            MLog.d(tag, "Current status: " + cacheManager.getStatus() + " url: " + url);
        }

        if (!cacheManager.isIdleCacheActive()) {
            MLog.d(tag, "Idel cache is temporarily inactive.");
            return;
        }

        if (cacheManager.playingUrls.contains(url)) {
            MLog.d(tag, "URL is playing, skipping Idel download: ", url);
            return;
        }
        
        cacheManager.notifyEvent(CacheEvent.IDEL_CACHE_STARTED,url);

        MLog.d(tag, "IDLE CACHE STARTED: ", url);
        MediaItem item = MediaItem.fromUri(Uri.parse(url));
        ProgressiveDownloader downloader = new ProgressiveDownloader(item, dataSourceFactory);

        // Registered before the task is queued, so the entry exists even while the download is
        // still waiting on the idle executor.
        cacheManager.addIdleDownload(url, downloader);

        cacheManager.getIdleExecutor().execute(() -> {
            // A fresh flag for each download lets the listener and the failure path report
            // completion once, even though progress callbacks keep arriving past the target.
            AtomicBoolean completed = new AtomicBoolean(false);
            try {
                // download() blocks this executor thread until the file is cached, fails or is
                // cancelled. The listener treats 99.9 percent as done.
                downloader.download(new IdleCacheProgressListener(this, url, downloader, 99.9f, completed));
            } catch (CancellationException e) {
                MLog.d(tag, "Download canceled: " + url, e);
            } catch (Exception e) {
                if (completed.compareAndSet(false, true)) {
                    onDownloadComplete(url, downloader);
                }
                MLog.d(tag, "Download failed: " + url, e);
            }
        });

    }
}
