package com.anythink;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.Button;
import android.widget.FrameLayout;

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
import com.anythink.reportserver.ReportServer;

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
        ReportServer server = new ReportServer(9701);
        try {
            runReporting(app, server);
            runBidmachine(app);
        } finally {
            server.stop();
        }
    }

    private static void runReporting(Application app, ReportServer server) throws Exception {
        ATSDK.init(app, "example-app");
        BackgroundSync sync = BackgroundSync.getInstance();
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
        sync.refreshAll();
        CountDownLatch done = new CountDownLatch(1);
        sync.execute(done::countDown);
        done.await(30, TimeUnit.SECONDS);
        System.out.println("report server received on tk: " + server.bodies("tk"));
        System.out.println("report server received on da: " + server.bodies("da"));
        DbHelper db = DbHelper.getInstance(app);
        System.out.println("left in ImpressionStore: " + ImpressionStore.getInstance(db).query(100, false).size()
                + ", left in RequestStore: " + RequestStore.getInstance(db).query(100).size());
    }

    private static void runBidmachine(Application app) {
        BmaATAdapterTest.Rec host = new BmaATAdapterTest.Rec();
        Map<String, Object> extra = Map.of("unit_id", "unit-1", "source_id", "source-1");
        BmaATAdapter adapter = new BmaATAdapter();
        adapter.setLoadListener(host);
        adapter.loadCustomNetworkAd(app, extra, null);
        BmaATBannerAdapter banner = new BmaATBannerAdapter();
        banner.setLoadListener(host);
        banner.setImpressionEventListener(host);
        banner.loadCustomNetworkAd(app, extra, null);
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
        host.ad.setNativeEventListener(host);
        FrameLayout root = new FrameLayout(app);
        Button cta = new Button(app);
        root.addView(cta);
        root.addView(banner.getBannerView());
        ATNativePrepareInfo info = new ATNativePrepareInfo();
        info.getClickViewList().add(cta);
        host.ad.prepare(root, info);
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(root);
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
        cta.performClick();
        banner.getBannerView().performClick();
        System.out.println("bidmachine native: " + host.ad.getTitle() + " | " + host.ad.getDescriptionText() + " | "
                + host.ad.getCallToActionText() + " | " + host.ad.getIconImageUrl() + "; banner ready: "
                + banner.isAdReady() + "; heard: " + host.log);
        host.ad.destroy();
        banner.destory();
    }
}
