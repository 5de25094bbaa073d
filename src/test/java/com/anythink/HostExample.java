/*
 * Runs the app's side of the SDK end to end under Robolectric and prints each result rather than
 * asserting it. A ReportServer on port 9701 takes the reports and also serves the test video. The
 * steps run in a fixed order: reporting through BackgroundSync, the Bma native and banner
 * adapters, the XM native, banner and interstitial adapters, and last the video pre-cache. The
 * server is stopped in the finally block even when a step throws.
 */
package com.anythink;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.Button;
import android.widget.FrameLayout;

import com.anythink.core.api.ATBaseAdAdapter;
import com.anythink.core.api.ATSDK;
import com.anythink.core.common.cache.sync.store.ImpressionStore;
import com.anythink.core.common.cache.sync.store.RequestStore;
import com.anythink.core.common.config.sync.BackgroundSync;
import com.anythink.core.common.db.DbHelper;
import com.anythink.core.common.model.DataRecord;
import com.anythink.core.common.model.TrackRecord;
import com.anythink.nativead.api.ATNativePrepareInfo;
import com.anythink.network.bidmachine.BmaATAdapter;
import com.anythink.network.bidmachine.BmaATAdapterTest;
import com.anythink.network.bidmachine.BmaATBannerAdapter;
import com.anythink.network.xiaomi.XMATAdapter;
import com.anythink.network.xiaomi.XMATAdapterTest.Host;
import com.anythink.network.xiaomi.XMATBannerAdapter;
import com.anythink.network.xiaomi.XMATInterstitialAdapter;
import com.anythink.reportserver.ReportServer;
import com.zeus.gmc.sdk.mobileads.columbus.internal.preload.CacheDataSourceProvider;
import com.zeus.gmc.sdk.mobileads.columbus.internal.preload.PreloadMessage;
import com.zeus.gmc.sdk.mobileads.columbus.internal.videocache.CacheManager;
import com.zeus.gmc.sdk.mobileads.columbus.internal.videocache.SmartCacheDownloader;
import com.zeus.gmc.sdk.mobileads.columbus.media3.smart.CacheEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The example host: does the app's part under Robolectric and prints what came of it.
 * Run it with: mvn -B test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Port 9701 is also the port that the settings in BackgroundSyncTest address for the tk
        // and da channels.
        ReportServer server = new ReportServer(9701);
        try {
            runReporting(app, server);
            runBidmachine(app);
            runXiaomi(app);
            runVideoCache(app, server);
        } finally {
            // Stopping in finally frees the fixed port, so the next test that binds 9701 can still
            // start.
            server.stop();
        }
    }

    private static void runReporting(Application app, ReportServer server) throws Exception {
        // Starts the SDK for the application under the key "example-app" before anything is
        // reported through BackgroundSync.
        ATSDK.init(app, "example-app");
        BackgroundSync sync = BackgroundSync.getInstance();
        // Two rounds report impressions for placements 101 and 102 (ad type "1") and ad records
        // for unit-1 and unit-2 (ad type "0").
        for (int i = 1; i <= 2; i++) {
            TrackRecord impression = new TrackRecord();
            impression.adType = "1";
            impression.values.put("network", "example");
            sync.reportEvent(100 + i, impression);
            DataRecord ad = new DataRecord();
            ad.unitId = "unit-" + i;
            ad.adType = "0";
            sync.reportItem(ad);
        }
        // Asks for everything stored to be sent now, instead of waiting for a later trigger.
        sync.refreshAll();
        CountDownLatch done = new CountDownLatch(1);
        // The latch task is queued behind the reporting work, so it counts down once the worker
        // has reached it; the wait gives up after 30 seconds and the prints show whatever had
        // arrived by then.
        sync.execute(done::countDown);
        done.await(30, TimeUnit.SECONDS);
        System.out.println("report server received on tk: " + server.bodies("tk"));
        System.out.println("report server received on da: " + server.bodies("da"));
        DbHelper db = DbHelper.getInstance(app);
        // Counts what the two stores still hold after the upload, up to 100 records each.
        System.out.println("left in ImpressionStore: " + ImpressionStore.getInstance(db).query(100, false).size()
                + ", left in RequestStore: " + RequestStore.getInstance(db).query(100).size());
    }

    private static void runVideoCache(Application app, ReportServer server) throws Exception {
        // The 600,000 random bytes are seeded with 7, so every run serves the same content at
        // /video.mp4.
        byte[] video = new byte[600_000];
        new java.util.Random(7).nextBytes(video);
        server.serve("/video.mp4", video);
        String url = "http://127.0.0.1:" + server.getPort() + "/video.mp4";
        CacheManager manager = CacheManager.getInstance(app);
        CountDownLatch idleDone = new CountDownLatch(1);
        // Prints every cache event, and releases the wait only on IDEL_CACHE_COMPLETED, the end of
        // the whole-file download.
        CacheManager.Listener listener = (event, u) -> {
            System.out.println("video cache event: " + event + " " + u);
            if (event == CacheEvent.IDEL_CACHE_COMPLETED) {
                idleDone.countDown();
            }
        };
        manager.addListener(listener);
        // Asks to preload 5000 ms of a video that is 20000 ms long.
        PreloadMessage message = new PreloadMessage(url, 5000, 20000);
        // The idle whole-file download can only be active once no smart download is registered
        // (isIdleCacheActive), so its completion comes after the smart download is done.
        SmartCacheDownloader.getInstance(app).startSmartDownload(message);
        idleDone.await(30, TimeUnit.SECONDS);
        // An empty task on the single-thread idle executor finishes only after every download task
        // queued before it has returned, so the cache is settled before its bytes are counted.
        manager.getIdleExecutor().submit(() -> { }).get();
        manager.removeListener(listener);
        // createDataSourceFactory hands back the one per-process SimpleCache, so getCachedBytes
        // sees what the downloads wrote for this URL, out of its 600,000 bytes.
        System.out.println("video pre-cache: finished " + message.finished + ", bandwidth " + message.bandwidth
                + " B/s, bytes cached " + CacheDataSourceProvider.createDataSourceFactory(app).getCache()
                .getCachedBytes(url, 0, video.length) + " of " + video.length);
    }

    private static void runBidmachine(Application app) {
        BmaATAdapterTest.Rec host = new BmaATAdapterTest.Rec();
        Map<String, Object> extra = Map.of("unit_id", "unit-1", "source_id", "source-1");
        BmaATAdapter adapter = new BmaATAdapter();
        // One Rec serves as load listener for both the native and the banner adapter, and as the
        // banner's impression listener.
        adapter.setLoadListener(host);
        adapter.loadCustomNetworkAd(app, extra, null);
        BmaATBannerAdapter banner = new BmaATBannerAdapter();
        banner.setLoadListener(host);
        banner.setImpressionEventListener(host);
        banner.loadCustomNetworkAd(app, extra, null);
        // Idling the main looper runs the load callbacks posted to it, so host.ad is set before it
        // is used below.
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
        // From here on the ad's notify calls reach the Rec.
        host.ad.setNativeEventListener(host);
        FrameLayout root = new FrameLayout(app);
        Button cta = new Button(app);
        root.addView(cta);
        root.addView(banner.getBannerView());
        ATNativePrepareInfo info = new ATNativePrepareInfo();
        // Only the cta button is registered as a click view; prepare hands this list to the SDK
        // ad's registerView.
        info.getClickViewList().add(cta);
        host.ad.prepare(root, info);
        // The activity attaches root to a window, and the next idle runs what that attachment
        // posts.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(root);
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
        cta.performClick();
        banner.getBannerView().performClick();
        System.out.println("bidmachine native: " + host.ad.getTitle() + " | " + host.ad.getDescriptionText() + " | "
                + host.ad.getCallToActionText() + " | " + host.ad.getIconImageUrl() + "; banner ready: "
                + banner.isAdReady() + "; heard: " + host.log);
        // Destroying the native ad drops its listener and the SDK ad; the banner adapter is freed
        // after it.
        host.ad.destroy();
        banner.destory();
    }

    private static void runXiaomi(Application app) {
        Host host = new Host();
        XMATBannerAdapter banner = new XMATBannerAdapter();
        XMATInterstitialAdapter inter = new XMATInterstitialAdapter();
        banner.setImpressionEventListener(host);
        inter.setImpressListener(host);
        // All three adapters get the same server extras, whose payload asks for a video ad with
        // its title, body and call to action.
        for (ATBaseAdAdapter adapter : new ATBaseAdAdapter[]{new XMATAdapter(), banner, inter}) {
            adapter.setLoadListener(host);
            adapter.loadCustomNetworkAd(app, Map.of("position_id", "p1", "app_key", "k", "app_secret", "s",
                    "payload", "{title:Hello,body:Hi,call_to_action:Get,video:true}"), null);
        }
        org.robolectric.shadows.ShadowLooper main = org.robolectric.Shadows.shadowOf(Looper.getMainLooper());
        main.idle();
        host.ad.setNativeEventListener(host);
        FrameLayout root = new FrameLayout(app);
        root.addView(host.ad.getAdMediaView());
        root.addView(banner.getBannerView());
        ATNativePrepareInfo info = new ATNativePrepareInfo();
        // Here root itself is the click view, so the click on root below counts for the native ad.
        info.getClickViewList().add(root);
        host.ad.prepare(root, info);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(root);
        inter.show(activity);
        // Idling for 2 seconds also runs the main-thread tasks posted with a delay of up to that
        // long.
        main.idleFor(java.time.Duration.ofSeconds(2));
        root.performClick();
        banner.getBannerView().performClick();
        // Closes the latest dialog, and the idle that follows lets the resulting callbacks reach
        // host.events before they are printed.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        main.idle();
        System.out.println("xiaomi native: " + host.ad.getTitle() + " | " + host.ad.getDescriptionText() + " | "
                + host.ad.getCallToActionText() + "; heard: " + host.events);
    }
}
