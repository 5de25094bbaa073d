/*
 * Decides, on each progress callback of a smart download, when enough of the video is cached to
 * stop. The stop point is the larger of two sizes: a fixed share of the file taken from the target
 * percent, and an estimate of the bytes needed to cover the gap between the video's bitrate and
 * the measured bandwidth over the smooth-play time. On stopping it finishes the message, cancels
 * and deregisters the download, fires the completed event and hands the URL to idle caching.
 */
package com.zeus.gmc.sdk.mobileads.columbus.internal.videocache;

import androidx.media3.exoplayer.offline.Downloader;
import androidx.media3.exoplayer.offline.ProgressiveDownloader;
import com.zeus.gmc.sdk.mobileads.columbus.internal.preload.PreloadMessage;
import com.zeus.gmc.sdk.mobileads.columbus.media3.smart.CacheEvent;
import com.zeus.gmc.sdk.mobileads.columbus.util.MLog;

class SmartCacheProgressListener implements Downloader.ProgressListener {
    private static final String tag = "SmartCacheDownloader";
    /**
     * Percent at or above which the download counts as complete.
     */
    private static final float COMPLETE_PERCENT = 99.0f;
    final PreloadMessage message;
    final float finalTargetPercent;
    final String url;
    final ProgressiveDownloader downloader;
    final SmartCacheDownloader outer;
    private final Integer smoothPlayTime;
    private final float durationTotal;
    private long minSize;
    private long videoBitrate;

    @Override
    public void onProgress(long contentLength, long bytesDownloaded, float percentDownloaded) {
        if (MLog.isDebugOn()) {
            MLog.d(tag, "preloadVideo: contentLength " + contentLength + " percentDownloaded " + percentDownloaded
                    + "  finalTargetPercentDownloaded: " + finalTargetPercent + " url = " + url);
        }

        // 内容长度未知时返回
        if (contentLength < 0) {
            return;
        }

        // A nearly complete download finishes the message without cancelling and without any idle
        // hand-off. The finished flag keeps later callbacks from repeating this.
        if (percentDownloaded >= COMPLETE_PERCENT) {
            if (message.finished) {
                return;
            }
            message.bandwidth = BandwidthEstimator.getInstance(outer.context).getCurrentBandwidth();
            message.notifyFinished();
            outer.cacheManager.removeSmartDownload(url);
            outer.cacheManager.notifyEvent(CacheEvent.SMART_CACHE_COMPLETED,url);
            if (MLog.isDebugOn()) {
                MLog.d(tag, "remove url: ", url);
                MLog.d(tag, "percentDownloaded: " + percentDownloaded);
            }
            return;
        }

        // minSize and videoBitrate are computed on the first callback with a known length and kept
        // for later callbacks.
        if (minSize == -1) {
            // For example, a 25 percent target on a 6,000,000-byte file gives 1,500,000 bytes.
            minSize = (long) (finalTargetPercent * contentLength / 100.0f);
        }
        if (videoBitrate == -1) {
            if (durationTotal > 0) {
                // If durationTotal is in milliseconds, this is bytes per second: 6,000,000 bytes
                // over 30000 gives 200,000. With a non-positive duration it stays -1.
                videoBitrate = (long) ((contentLength / durationTotal) * 1000);
            }
        }
        final long currentBandwidth = BandwidthEstimator.getInstance(outer.context).getCurrentBandwidth();
        long size = 0;
        if (smoothPlayTime != null && smoothPlayTime > 0) {
            // Bytes needed to play smoothPlayTime/1000 seconds while the download falls behind the
            // bitrate: 200,000 minus 150,000, times 2 seconds, gives 100,000. When the bandwidth
            // exceeds the bitrate, or videoBitrate is still -1, this is negative and minSize
            // decides.
            size = (long) (((videoBitrate - currentBandwidth) * (smoothPlayTime / 1000.0)));
        }

        if (MLog.isDebugOn()) {
            MLog.d(tag, "preloadVideo: size = " + size + " minSize = " + minSize
                    + " bytesDownloaded = " + bytesDownloaded + " contentLength = " + contentLength
                    + " durationTotal = " + durationTotal + " smoothPlayTime = " + smoothPlayTime
                    + " videoBitrate = " + videoBitrate
                    + " currentBandwidth = " + currentBandwidth);
        }
        // With the numbers above, the threshold is max(100,000, 1,500,000) = 1,500,000 bytes.
        if (bytesDownloaded >= Math.max(size, minSize)) {
            if (message == null || message.finished) {
                return;
            }
            // The message is finished before the asynchronous cancel is posted. Its finished flag
            // then stops later callbacks from repeating this block.
            message.bandwidth = currentBandwidth;
            message.notifyFinished();

            MLog.d(tag, "load success url: ", url);
            outer.cancelDownloader(downloader);

            outer.cacheManager.removeSmartDownload(url);
            outer.cacheManager.notifyEvent(CacheEvent.SMART_CACHE_COMPLETED,url);
            if (MLog.isDebugOn()) {
                MLog.d(tag, "remove url: ", url);
                MLog.d(tag, "percentDownloaded: " + percentDownloaded);
            }
            if (percentDownloaded >= COMPLETE_PERCENT) {
                return;
            }
            // 未下载完的部分转到空闲预缓存继续下载
            outer.transferToIdleCache(url);
        }
    }

    /**
     * Reads smoothPlayTime and totalDuration from the message, so message must not be null here.
     * The two sizes start at -1, meaning not yet computed.
     */
    SmartCacheProgressListener(SmartCacheDownloader outer, PreloadMessage message, float finalTargetPercent, String url, ProgressiveDownloader downloader) {
        this.outer = outer;
        this.message = message;
        this.finalTargetPercent = finalTargetPercent;
        this.url = url;
        this.downloader = downloader;
        this.smoothPlayTime = message.smoothPlayTime;
        this.durationTotal = message.totalDuration;
        this.minSize = -1;
        this.videoBitrate = -1;
    }
}
