/*
 * Checks the video pre-cache against a local server that serves 1,000,000 seeded random bytes per
 * path and records each request's Range header. A listener logs every CacheManager event as "EVENT
 * /path". The tests expect SmartCacheDownloader to fetch part of a video and IdleCacheDownloader
 * to fetch the rest with a ranged request, while IdleCacheDownloader on its own fetches the whole
 * file. Tests wait by polling the event list and then draining the executor that ran the download,
 * and they measure results through the shared media cache.
 */
package com.zeus.gmc.sdk.mobileads.columbus.internal.videocache;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.content.Context;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.offline.ProgressiveDownloader;

import com.anythink.reportserver.ReportServer;
import com.zeus.gmc.sdk.mobileads.columbus.internal.executor.AppExecutors;
import com.zeus.gmc.sdk.mobileads.columbus.internal.preload.CacheDataSourceProvider;
import com.zeus.gmc.sdk.mobileads.columbus.internal.preload.PreloadMessage;
import com.zeus.gmc.sdk.mobileads.columbus.media3.smart.CacheEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

@RunWith(RobolectricTestRunner.class)
public class VideoCacheTest {
    /**
     * Size of every served video and the span cached() asks about.
     */
    static final int LEN = 1_000_000;
    /**
     * One server for the whole class; port 0 picks a free port, and the checked exception is
     * wrapped because a static initializer can't throw it.
     */
    static final ReportServer server = start();
    /**
     * Copy-on-write because download threads add events while the test thread reads them.
     */
    final List<String> events = new CopyOnWriteArrayList<>();
    Context ctx;
    CacheManager cm;
    CacheManager.Listener listener;

    static ReportServer start() {
        try {
            return new ReportServer(0);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        cm = CacheManager.getInstance(ctx);
        // Events as "EVENT /path". A listener that hears a completion waits for the posted cancels, so
        // a cancelled download stops where the event was raised.
        listener = (e, u) -> {
            // Keeps the url's last segment, so events read like "IDEL_CACHE_STARTED /smart".
            String path = u.substring(u.lastIndexOf('/'));
            events.add(e + " " + path);
            // Marks /play as playing once its idle download begins, which the last test expects to
            // cancel that download.
            if (e == CacheEvent.IDEL_CACHE_STARTED && path.equals("/play")) {
                cm.playingUrls.add(u);
            }
            if (e.name().endsWith("COMPLETED")) {
                drain(AppExecutors.background);
            }
        };
        cm.addListener(listener);
    }

    @After
    public void tearDown() {
        cm.removeListener(listener);
    }

    /**
     * Waits for an empty task submitted now to finish; an interruption ends the wait early.
     */
    static void drain(ExecutorService executor) {
        try {
            executor.submit(() -> { }).get();
        } catch (Exception ignored) {
            // interrupted by the cancel it waited for
        }
    }

    String video(String path, List<List<String>> ranges) {
        byte[] data = new byte[LEN];
        // Seed 1 gives the same bytes on every call.
        new java.util.Random(1).nextBytes(data);
        List<String> r = server.serve(path, data);
        if (ranges != null) {
            ranges.add(r);
        }
        return "http://127.0.0.1:" + server.getPort() + path;
    }

    void await(String event, ExecutorService executor) throws Exception {
        // Polls up to 300 times at 50 ms, about 15 seconds, then drains the executor so work after
        // the event has run; a timeout fails through the assertions that follow, not here.
        for (int i = 0; i < 300 && !events.contains(event); i++) {
            Thread.sleep(50);
        }
        drain(executor);
    }

    long cached(String url) {
        // Counts the bytes of the url held in the shared cache between 0 and LEN.
        return CacheDataSourceProvider.createDataSourceFactory(ctx).getCache().getCachedBytes(url, 0, LEN);
    }

    @Test
    public void smartCachesTheShareThenIdleFetchesOnlyTheRest() throws Exception {
        List<List<String>> ranges = new CopyOnWriteArrayList<>();
        String url = video("/smart", ranges);
        PreloadMessage message = new PreloadMessage(url, 5000, 20000);
        SmartCacheDownloader.getInstance(ctx).startSmartDownload(message);
        await("IDEL_CACHE_COMPLETED /smart", cm.getIdleExecutor());
        assertEquals(asList("SMART_CACHE_STARTED /smart", "SMART_CACHE_COMPLETED /smart",
                "IDEL_CACHE_STARTED /smart", "IDEL_CACHE_COMPLETED /smart"), events);
        assertTrue(message.finished && message.error == null && message.bandwidth > 0);
        // Two requests are expected, the smart fetch and then the idle one; the idle header
        // "bytes=N-..." gives N as from, e.g. "bytes=300000-" gives 300000, which must lie between
        // LEN/4 and LEN.
        List<String> r = ranges.get(0);
        assertEquals(2, r.size());
        long from = Long.parseLong(r.get(1).replaceAll("bytes=(\\d+)-.*", "$1"));
        assertTrue(r.toString(), from >= LEN / 4 && from < LEN);
        assertEquals(LEN, cached(url));
        // After the hand-on the idle path stays active and no idle download stays registered.
        assertTrue(cm.isIdleCacheActive() && cm.idleDownloads.isEmpty());
    }

    @Test
    public void idleCachesTheWholeFile() throws Exception {
        String url = video("/idle", null);
        IdleCacheDownloader.getInstance(ctx).cacheVideo(url);
        await("IDEL_CACHE_COMPLETED /idle", cm.getIdleExecutor());
        assertEquals(asList("IDEL_CACHE_STARTED /idle", "IDEL_CACHE_COMPLETED /idle"), events);
        assertEquals(LEN, cached(url));
        assertTrue(cm.idleDownloads.isEmpty());
    }

    @Test
    public void shareAtOrOverTheWholeFinishesWithoutIdleHandOn() throws Exception {
        String url = video("/whole", null);
        // With these values the smart download alone is expected to cache all LEN bytes and raise
        // no idle events.
        PreloadMessage message = new PreloadMessage(url, 30000, 20000);
        SmartCacheDownloader.getInstance(ctx).startSmartDownload(message);
        await("SMART_CACHE_COMPLETED /whole", cm.getSmartExecutor());
        assertEquals(asList("SMART_CACHE_STARTED /whole", "SMART_CACHE_COMPLETED /whole"), events);
        assertTrue(message.finished && message.error == null);
        assertEquals(LEN, cached(url));
    }

    @Test
    public void failingUrlFinishesTheMessageAndBothPaths() throws Exception {
        // Nothing is served at /missing, so the fetch fails; the message records the error and
        // both paths still report start and completion.
        String url = "http://127.0.0.1:" + server.getPort() + "/missing";
        PreloadMessage message = new PreloadMessage(url, 5000, 20000);
        SmartCacheDownloader.getInstance(ctx).startSmartDownload(message);
        await("IDEL_CACHE_COMPLETED /missing", cm.getIdleExecutor());
        assertEquals(asList("SMART_CACHE_STARTED /missing", "SMART_CACHE_COMPLETED /missing",
                "IDEL_CACHE_STARTED /missing", "IDEL_CACHE_COMPLETED /missing"), events);
        assertTrue(message.finished && message.error != null);
        assertTrue(cm.isIdleCacheActive() && cm.idleDownloads.isEmpty());
    }

    @Test
    public void idleSkipsWhileInactiveOrPlaying() throws Exception {
        IdleCacheDownloader idle = IdleCacheDownloader.getInstance(ctx);
        String url = video("/skip", null);
        // While another smart download is registered, idle caching is inactive; after it is
        // removed the url is marked playing, and both cacheVideo calls are expected to start
        // nothing.
        cm.addSmartDownload("other", new ProgressiveDownloader(MediaItem.fromUri(url),
                CacheDataSourceProvider.createDataSourceFactory(ctx)));
        idle.cacheVideo(url);
        cm.removeSmartDownload("other");
        cm.playingUrls.add(url);
        idle.cacheVideo(url);
        assertTrue(events.isEmpty() && cm.idleDownloads.isEmpty());

        // starts playing once the download has started: cancelled and deregistered
        url = video("/play", null);
        idle.cacheVideo(url);
        await("IDEL_CACHE_COMPLETED /play", cm.getIdleExecutor());
        assertEquals(asList("IDEL_CACHE_STARTED /play", "IDEL_CACHE_COMPLETED /play"), events);
        // The cancelled download leaves fewer than LEN bytes cached and deregisters itself.
        assertTrue(cached(url) < LEN && cm.idleDownloads.isEmpty());
    }
}
