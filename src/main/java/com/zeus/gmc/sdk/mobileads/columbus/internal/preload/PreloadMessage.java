/*
 * One request to pre-cache part of a video: the URL, how much of it to preload and its whole length (both
 * in ms), and the smooth-play time the bandwidth estimate covers. The smart downloader fills in the result
 * (error, bandwidth in bytes per second) and then calls notifyFinished, which wakes whoever waits on the
 * message.
 */
package com.zeus.gmc.sdk.mobileads.columbus.internal.preload;

public class PreloadMessage {
    public final String url;
    public final long preloadDuration;
    public final long totalDuration;
    public Integer smoothPlayTime;
    public volatile boolean finished;
    public volatile Exception error;
    public volatile long bandwidth;

    public PreloadMessage(String url, long preloadDuration, long totalDuration) {
        this.url = url;
        this.preloadDuration = preloadDuration;
        this.totalDuration = totalDuration;
    }

    public synchronized void notifyFinished() {
        finished = true;
        notifyAll();
    }
}
