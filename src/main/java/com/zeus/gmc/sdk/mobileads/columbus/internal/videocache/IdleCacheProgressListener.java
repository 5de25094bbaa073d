/*
 * Progress callback for one idle download, tied to a single URL, its downloader and its completion
 * flag. It stops the download as soon as the URL appears in the manager's playing set. Otherwise
 * it reports completion through the owning IdleCacheDownloader once the reported percent reaches
 * the target.
 */
package com.zeus.gmc.sdk.mobileads.columbus.internal.videocache;

import androidx.media3.exoplayer.offline.Downloader;
import androidx.media3.exoplayer.offline.ProgressiveDownloader;
import com.zeus.gmc.sdk.mobileads.columbus.util.MLog;

import java.util.concurrent.atomic.AtomicBoolean;

class IdleCacheProgressListener implements Downloader.ProgressListener {
    private static final String tag = "IdleCacheDownloader";
    final String url;
    final ProgressiveDownloader downloader;
    final AtomicBoolean completed;
    final float targetPercent;
    final IdleCacheDownloader outer;

    IdleCacheProgressListener(IdleCacheDownloader outer, String url, ProgressiveDownloader downloader,float targetPercent,AtomicBoolean completed) {
        this.outer = outer;
        this.url = url;
        this.downloader = downloader;
        this.targetPercent = targetPercent;
        this.completed = completed;
    }

    @Override
    public void onProgress(long contentLength, long bytesDownloaded, float percentDownloaded) {
        // Checked on every callback, so playback that starts partway through a download stops it.
        // The cancel runs asynchronously, so more callbacks can still arrive; the completion flag
        // lets only the first of them cancel and fire the event.
        if (outer.cacheManager.playingUrls.contains(url)) {
            if (completed.compareAndSet(false, true)) {
                MLog.d(tag,"URL is playing, skipping Idel download: ", url);
                outer.cancelDownloader(downloader);
                outer.onDownloadComplete(url, downloader);
                MLog.d(tag, "remove url: ", url);
            }
        } else if (percentDownloaded >= targetPercent) {
            // compareAndSet lets only the first callback at or past the target, for example 99.9
            // followed by 100.0, deregister the download and fire the event.
            if (completed.compareAndSet(false, true)) {
                MLog.d(tag, "IDLE CACHE COMPLETED: ", url);
                outer.onDownloadComplete(url, downloader);
                MLog.d(tag, "remove url: ", url);
            }
        }
    }

}
