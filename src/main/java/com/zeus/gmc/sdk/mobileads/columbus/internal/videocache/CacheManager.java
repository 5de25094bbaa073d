/*
 * The state of the video pre-cache, one per process: the registered smart and idle downloads, the URLs
 * the player is playing, the executors the downloads run on, and the listeners that hear the cache events.
 * Idle caching is active only while no smart download is registered.
 */
package com.zeus.gmc.sdk.mobileads.columbus.internal.videocache;

import android.content.Context;

import androidx.media3.exoplayer.offline.ProgressiveDownloader;

import com.zeus.gmc.sdk.mobileads.columbus.media3.smart.CacheEvent;
import com.zeus.gmc.sdk.mobileads.columbus.util.MLog;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CacheManager {
    private static final String tag = "CacheManager";
    private static volatile CacheManager instance;

    /**
     * Hears the events of the pre-cache; called on the thread that raises the event.
     */
    public interface Listener {
        void onCacheEvent(CacheEvent event, String url);
    }

    /**
     * The URLs being played; the player adds and removes them.
     */
    public final Set<String> playingUrls = ConcurrentHashMap.newKeySet();
    final Map<String, ProgressiveDownloader> idleDownloads = new ConcurrentHashMap<>();
    final Map<String, ProgressiveDownloader> smartDownloads = new ConcurrentHashMap<>();
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    // One download at a time on each path; a download blocks its thread until it ends.
    private final ExecutorService idleExecutor = Executors.newSingleThreadExecutor();
    private final ExecutorService smartExecutor = Executors.newSingleThreadExecutor();

    private CacheManager() {
    }

    public static CacheManager getInstance(Context context) {
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    instance = new CacheManager();
                }
            }
        }
        return instance;
    }

    public ExecutorService getIdleExecutor() {
        return idleExecutor;
    }

    public ExecutorService getSmartExecutor() {
        return smartExecutor;
    }

    void addIdleDownload(String url, ProgressiveDownloader downloader) {
        idleDownloads.put(url, downloader);
    }

    /**
     * Removes the URL only while it is still registered to this downloader.
     */
    void removeIdleDownload(String url, ProgressiveDownloader downloader) {
        idleDownloads.remove(url, downloader);
    }

    void addSmartDownload(String url, ProgressiveDownloader downloader) {
        smartDownloads.put(url, downloader);
    }

    void removeSmartDownload(String url) {
        smartDownloads.remove(url);
    }

    public boolean isIdleCacheActive() {
        return smartDownloads.isEmpty();
    }

    public String getStatus() {
        return "smart=" + smartDownloads.size() + " idle=" + idleDownloads.size()
                + " playing=" + playingUrls.size() + " idleActive=" + isIdleCacheActive();
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    void notifyEvent(CacheEvent event, String url) {
        MLog.d(tag, event + " ", url);
        for (Listener listener : listeners) {
            listener.onCacheEvent(event, url);
        }
    }
}
