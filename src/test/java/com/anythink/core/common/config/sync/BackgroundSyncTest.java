/*
 * Tests BackgroundSync against a local ReportServer on port 9701. Each test stores the settings in
 * shared preferences and starts the SDK. It then reports impressions through reportEvent and ad
 * records through reportItem. Last it checks what the server received on the tk and da channels,
 * and what is still held in ImpressionStore and RequestStore. The reporting runs on the sync
 * worker, so each step is followed by drain before anything is checked.
 */
package com.anythink.core.common.config.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.anythink.core.api.ATSDK;
import com.anythink.core.common.cache.pool.PoolManager;
import com.anythink.core.common.cache.sync.pool.task.record.JsonRecord;
import com.anythink.core.common.cache.sync.pool.task.record.RequestRecord;
import com.anythink.core.common.cache.sync.store.ImpressionStore;
import com.anythink.core.common.cache.sync.store.RequestStore;
import com.anythink.core.common.db.DbHelper;
import com.anythink.core.common.model.DataRecord;
import com.anythink.core.common.model.TrackRecord;
import com.anythink.core.settings.SettingsProvider;
import com.anythink.reportserver.ReportServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BackgroundSyncTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ReportServer server;
    private ImpressionStore impressions;
    private RequestStore requests;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh server on the fixed port, and tearDown stops it again.
        server = new ReportServer(9701);
        impressions = ImpressionStore.getInstance(DbHelper.getInstance(app));
        requests = RequestStore.getInstance(DbHelper.getInstance(app));
    }

    @After
    public void tearDown() throws Exception {
        // Draining first means no queued task can write a record after the stores are emptied, so
        // no record leaks into the next test.
        drain();
        impressions.delete(impressions.query(100, false));
        requests.delete(requests.query(100));
        server.stop();
    }

    /** Waits until the worker has run everything queued so far, and what that queued. */
    static void drain() throws InterruptedException {
        // Three rounds are used because a task the worker runs may queue further work; each latch
        // waits only for what was queued before it, and assertTrue fails the test if the worker
        // stalls for 30 seconds.
        for (int i = 0; i < 3; i++) {
            CountDownLatch latch = new CountDownLatch(1);
            BackgroundSync.getInstance().execute(latch::countDown);
            assertTrue(latch.await(30, TimeUnit.SECONDS));
        }
    }

    private void start(String settings) throws Exception {
        // commit writes synchronously, so the settings are stored before init reads them;
        // putString with null removes the key, so start(null) runs with no stored settings.
        app.getSharedPreferences(SettingsProvider.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("app", settings).commit();
        ATSDK.init(app, "app");
        drain();
    }

    private static TrackRecord impression(String adType) throws Exception {
        TrackRecord r = new TrackRecord();
        r.adType = adType;
        r.values.put("k", "v");
        return r;
    }

    private static DataRecord ad(String unitId, String adType) {
        DataRecord r = new DataRecord();
        r.unitId = unitId;
        r.adType = adType;
        return r;
    }

    /**
     * Sums the records over all bodies on a channel, so the count does not depend on how the
     * upload was split into chunks.
     */
    private int records(String channel) throws Exception {
        int n = 0;
        for (JSONObject body : server.bodies(channel)) {
            n += body.getJSONArray("records").length();
        }
        return n;
    }

    @Test
    public void startSendsRecordsLeftFromAnEarlierRunInModeZero() throws Exception {
        // Puts in an impression marked failed and an ad request before init, as if they were left
        // over from an earlier run.
        JsonRecord old = new JsonRecord();
        old.content = "{\"placement_id\":1}";
        impressions.insert(old);
        impressions.markFailed(Arrays.asList(old));
        RequestRecord oldAd = new RequestRecord();
        oldAd.content = "{\"unit_id\":\"u\"}";
        requests.insert(oldAd);

        start(null);

        assertEquals(1, records("tk"));
        assertEquals(0, server.bodies("tk").get(0).getInt("mode"));
        // The ad record that was sent holds exactly one field.
        assertEquals(1, server.bodies("da").get(0).getJSONArray("records").getJSONObject(0).length());
        assertEquals(0, impressions.query(100, false).size());
        assertEquals(0, requests.query(100).size());
    }

    @Test
    public void impressionDoneIsSkippedPendingIsSentAtOnceOtherIsKept() throws Exception {
        start(null);
        BackgroundSync.ConfigState stats = BackgroundSync.getStats();
        // Placement 8 is marked done for type 2, so its event is skipped. Placement 9 is in
        // neither map, so it is kept and not sent. Reporting the pending placement 7 then sends it
        // along with the kept 9, making 2 records and leaving the store empty.
        stats.getDoneImpressions().put("8", Arrays.asList(2));
        stats.getPendingImpressions().put("7", Arrays.asList(1));
        BackgroundSync sync = BackgroundSync.getInstance();

        sync.reportEvent(8, impression("2"));
        sync.reportEvent(9, impression("1"));
        drain();
        assertEquals(0, records("tk"));
        List<JsonRecord> kept = impressions.query(100, false);
        assertEquals(1, kept.size());
        assertEquals(9, kept.get(0).getContentJson().getInt("placement_id"));

        sync.reportEvent(7, impression("1"));
        drain();
        assertEquals(2, records("tk"));
        assertEquals(0, impressions.query(100, false).size());
    }

    @Test
    public void adDoneIsSkippedPendingIsSentAtOnce() throws Exception {
        start(null);
        // The ad test follows the same pattern: "done" is skipped and "later" is kept. "now" then
        // goes out with "later", and it is record index 1 of the first da body, with a timestamp
        // set.
        BackgroundSync.getStats().getDoneAds().put("done", Arrays.asList(1));
        BackgroundSync.getStats().getPendingAds().put("now", Arrays.asList(1));
        BackgroundSync sync = BackgroundSync.getInstance();

        sync.reportItem(ad("done", "1"));
        sync.reportItem(ad("later", "1"));
        drain();
        assertEquals(0, records("da"));
        assertEquals(1, requests.query(100).size());

        sync.reportItem(ad("now", "1"));
        drain();
        assertEquals(2, records("da"));
        JSONObject sent = server.bodies("da").get(0).getJSONArray("records").getJSONObject(1);
        assertEquals("now", sent.getString("unit_id"));
        assertTrue(sent.getLong("timestamp") > 0);
        assertEquals(0, requests.query(100).size());

        // PoolManager is called directly here, and the store is checked without a drain.
        PoolManager.getInstance().submitAd(ad("now", "banner")); // not numeric: kept, not pending
        assertEquals(1, requests.query(100).size());
    }

    @Test
    public void refreshAllSendsReportsThenAdsInModeOneChunks() throws Exception {
        // With mode 1 and a limit of 2, the three impressions go out as posts of 2 and 1 records,
        // and the ads also need 2 posts.
        start("{\"mode\":1,\"limit\":2,\"tk\":\"http://127.0.0.1:9701/tk\",\"da\":\"http://127.0.0.1:9701/da\"}");
        BackgroundSync sync = BackgroundSync.getInstance();
        for (int i = 0; i < 3; i++) {
            sync.reportEvent(i, impression("1"));
            sync.reportItem(ad("u" + i, "1"));
            Thread.sleep(2);
        }
        drain();
        sync.refreshAll();
        drain();

        assertEquals(2, server.bodies("tk").size());
        assertEquals(3, records("tk"));
        assertEquals(1, server.bodies("tk").get(1).getInt("mode"));
        assertEquals(2, server.bodies("da").size());
        assertEquals(0, impressions.query(100, false).size());
        assertEquals(0, requests.query(100).size());
    }

    @Test
    public void modeTwoSendsWaterfallAndBatch() throws Exception {
        // Mode 2 with a limit of 5: one impression plus scheduleRefresh leads to two tk posts, the
        // second one marked mode 2.
        start("{\"mode\":2,\"limit\":5,\"tk\":\"http://127.0.0.1:9701/tk\",\"da\":\"http://127.0.0.1:9701/da\"}");
        BackgroundSync.getInstance().reportEvent(1, impression("1"));
        BackgroundSync.getInstance().scheduleRefresh();
        drain();

        assertEquals(2, server.bodies("tk").size());
        assertEquals(2, server.bodies("tk").get(1).getInt("mode"));
    }

    @Test
    public void failedUploadKeepsAndMarksTheRecords() throws Exception {
        // The tk URL points at a path the server does not serve, and the da URL at port 1, where
        // nothing listens. Both records are therefore kept, and the impression shows a request
        // count of 1.
        start("{\"mode\":0,\"tk\":\"http://127.0.0.1:9701/missing\",\"da\":\"http://127.0.0.1:1/da\"}");
        BackgroundSync sync = BackgroundSync.getInstance();
        sync.reportEvent(1, impression("1"));
        sync.reportItem(ad("u", "1"));
        drain();
        sync.refreshAll();
        drain();

        List<JsonRecord> kept = impressions.query(100, false);
        assertEquals(1, kept.size());
        assertEquals(1, kept.get(0).getRequestCount());
        assertEquals(0, impressions.query(100, true).size());
        assertEquals(1, requests.query(100).size());
    }
}
