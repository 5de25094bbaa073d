/*
 * Drives the BidMachine native and banner adapters the way a host would, through Rec, which
 * implements the load, bid, native and banner listeners and appends the callbacks it hears to one
 * log. Loads and bid requests post their results to the main looper, so each test starts work,
 * runs idle() and then compares the log or the returned objects. Before each test the init
 * manager's static instance is cleared, so one test's init result does not reach the next. show()
 * attaches views to a live activity, which the tests expect to raise impressions.
 */
package com.anythink.network.bidmachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.anythink.banner.unitgroup.api.CustomBannerEventListener;
import com.anythink.core.api.ATBaseAdAdapter;
import com.anythink.core.api.ATBidRequestInfo;
import com.anythink.core.api.ATBidRequestInfoListener;
import com.anythink.core.api.ATCustomLoadListener;
import com.anythink.nativead.api.ATNativePrepareInfo;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;
import com.anythink.nativead.unitgroup.api.CustomNativeEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.bidmachine.BidMachine;

@RunWith(RobolectricTestRunner.class)
public class BmaATAdapterTest {
    /**
     * The message expected when init runs without a source_id; it reaches load listeners and bid
     * request listeners alike.
     */
    private static final String INIT_FAILED = " | bidmachine init failed: source_id is empty";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One recorder per test, shared by every adapter the test creates, so the log shows the order
     * of callbacks across adapters.
     */
    private final Rec rec = new Rec();

    @Before
    public void freshInitManager() throws Exception {
        // Clears the init manager's static singleton through reflection, so getInstance builds a
        // new one and an earlier init, failed or done, is not reused.
        Field instance = BmaATInitManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void nativeAdFillsAssetsAndReportsEvents() {
        // The payload is a bid response JSON whose fields become the ad's assets; rating 4.5 is
        // expected back as the star rating.
        load(new BmaATAdapter(), extra("unit_id", "u1", "source_id", "s1", "payload",
                "{\"title\":\"T\",\"description\":\"D\",\"cta\":\"Go\",\"icon\":\"i.png\",\"rating\":4.5}"));
        idle();
        CustomNativeAd ad = rec.ad;
        assertEquals(Arrays.asList("T", "D", "Go", "i.png", 4.5), Arrays.asList(ad.getTitle(),
                ad.getDescriptionText(), ad.getCallToActionText(), ad.getIconImageUrl(), ad.getStarRating()));
        ad.setNativeEventListener(rec);
        FrameLayout root = new FrameLayout(app);
        Button button = new Button(app);
        root.addView(button);
        ATNativePrepareInfo info = new ATNativePrepareInfo();
        info.setClickViewList(Collections.singletonList(button));
        // Only the button is in the click view list; show() then attaches root to an activity,
        // which the test expects to report one impression before the click.
        ad.prepare(root, info);
        show(root);
        button.performClick();
        assertEquals("[loaded, impressed, clicked]", rec.log.toString());
    }

    @Test
    public void nativeLoadErrorsReachHost() {
        // The first load has no unit_id and fails with an empty code, hence the two spaces after
        // "error"; the second parses the payload and fails with code 3.
        load(new BmaATAdapter(), extra("source_id", "s1"));
        load(new BmaATAdapter(), extra("unit_id", "u1", "source_id", "s1", "payload", "not json"));
        idle();
        assertEquals("[error  bidmachine: unit_id or context is empty, error 3 bid payload is not a JSON object]",
                rec.log.toString());
    }

    @Test
    public void failedInitReachesCallersAndLaterCallsShareOneRetry() {
        // This load lacks a source_id, and the bid request with no extras fails with the same init
        // message; the two loads that follow carry a source_id, are issued before idle(), and are
        // both expected to load.
        load(new BmaATAdapter(), extra("unit_id", "u1"));
        new BmaATAdapter().getBidRequestInfo(app, extra(), null, rec);
        load(new BmaATAdapter(), extra("unit_id", "u1", "source_id", "s1"));
        load(new BmaATAdapter(), extra("unit_id", "u2", "source_id", "s1"));
        idle();
        assertEquals("[error  " + INIT_FAILED + ", failed " + INIT_FAILED + ", loaded, loaded]", rec.log.toString());
    }

    @Test
    public void bannerLoadsShowsClicksAndDestroys() {
        BmaATBannerAdapter banner = load(new BmaATBannerAdapter(), extra("unit_id", "u1", "source_id", "s1", "size", "300x250"));
        BmaATBannerAdapter fallback = load(new BmaATBannerAdapter(), extra("unit_id", "u2", "source_id", "s1", "size", "468x60"));
        banner.setImpressionEventListener(rec);
        // The load result is posted, so the banner is not ready until idle() runs it.
        assertFalse(banner.isAdReady());
        idle();
        assertTrue(banner.isAdReady());
        // 300x250 is expected to keep its height of 250, while 468x60 falls back to a 50-high
        // view.
        assertEquals(250, banner.getBannerView().getMinimumHeight());
        assertEquals(50, fallback.getBannerView().getMinimumHeight());
        show(banner.getBannerView());
        banner.getBannerView().performClick();
        // After destory the adapter reports not ready and hands out no view.
        banner.destory();
        assertFalse(banner.isAdReady());
        assertNull(banner.getBannerView());
        assertEquals("[loaded, loaded, banner shown, banner clicked]", rec.log.toString());
    }

    @Test
    public void bidRequestInfoCarriesTokenOfFormatAndConsent() {
        Map<String, Object> extra = extra("unit_id", "u1", "source_id", "s1", "size", "728x90");
        new BmaATAdapter().getBidRequestInfo(app, extra, null, rec);
        idle();
        // The token joins source_id, ad format and consent flags; the native adapter leaves the
        // size out, and with no consent set gdpr is 0.
        assertEquals("s1:Native:gdpr=0:coppa=0:us=1YN-", rec.info.toRequestJSONObject().optString("token"));
        BmaATBannerAdapter banner = new BmaATBannerAdapter();
        // Consent given on the banner adapter turns gdpr to 1, and the banner token names its
        // size, which the request JSON repeats next to unit_id.
        assertTrue(banner.setUserDataConsent(app, true, false));
        banner.getBidRequestInfo(app, extra, null, rec);
        idle();
        assertEquals("{\"unit_id\":\"u1\",\"token\":\"s1:Banner_728x90:gdpr=1:coppa=0:us=1YN-\",\"size\":\"728x90\"}",
                rec.info.toRequestJSONObject().toString());
        assertEquals(BidMachine.VERSION, banner.getNetworkSDKVersion());
    }

    @Test
    public void emptyTokenIsFailure() {
        // Without a unit_id the banner bid request is expected to report an empty token through
        // onFailed and deliver no info.
        new BmaATBannerAdapter().getBidRequestInfo(app, extra("source_id", "s1", "size", "468x60"), null, rec);
        idle();
        assertEquals("[failed Network BidToken or Custom bid info is Empty.]", rec.log.toString());
    }

    /**
     * Registers rec and starts the load without idling, so the caller chooses when posted results
     * run.
     */
    private <T extends ATBaseAdAdapter> T load(T adapter, Map<String, Object> extra) {
        adapter.setLoadListener(rec);
        adapter.loadCustomNetworkAd(app, extra, null);
        return adapter;
    }

    /**
     * Pairs consecutive arguments into a map: extra("unit_id", "u1", "size", "300x250") gives
     * {unit_id=u1, size=300x250}; an odd count throws on the missing value.
     */
    private static Map<String, Object> extra(String... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private static void show(View view) {
        // Builds a resumed activity and sets the view as its content, then idles so the attach and
        // draw work queued on the main looper runs.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(view);
        idle();
    }

    private static void idle() {
        // Runs every task now due on the main looper without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A host's listeners: what they heard, and the loaded native ad. HostExample uses it too. */
    public static class Rec implements ATCustomLoadListener, ATBidRequestInfoListener, CustomNativeEventListener,
            CustomBannerEventListener {
        public final List<String> log = new ArrayList<>();
        public CustomNativeAd ad;
        /**
         * Holds only the latest bid request info; each onSuccess replaces it.
         */
        ATBidRequestInfo info;

        /**
         * Keeps the first ad of a batch but logs "loaded" even when the batch is empty.
         */
        public void onAdCacheLoaded(CustomNativeAd... ads) {
            if (ads.length > 0) {
                ad = ads[0];
            }
            log.add("loaded");
        }

        public void onAdLoadError(String code, String message) {
            log.add("error " + code + " " + message);
        }

        public void onSuccess(ATBidRequestInfo bidRequestInfo) {
            info = bidRequestInfo;
        }

        public void onFailed(String message) {
            log.add("failed " + message);
        }

        public void onAdImpressed() {
            log.add("impressed");
        }

        public void onAdClicked() {
            log.add("clicked");
        }

        /**
         * Video callbacks are ignored, so the log never shows them.
         */
        public void onAdVideoStart() {
        }

        public void onAdVideoEnd() {
        }

        public void onAdVideoProgress(int progress) {
        }

        public void onBannerAdShow() {
            log.add("banner shown");
        }

        public void onBannerAdClicked() {
            log.add("banner clicked");
        }
    }
}
