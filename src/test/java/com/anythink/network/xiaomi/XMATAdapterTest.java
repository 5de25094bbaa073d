/*
 * Exercises the Xiaomi native, banner and interstitial adapters and the native ad class through
 * Host, which records callbacks in one list as strings, progress integers or bid request JSON.
 * load() idles the main looper after each call, so tests read results straight away, and idleFor()
 * moves the looper's clock to drive video playback second by second. Each test first clears the
 * init manager's static instance. extras() fills in app key, secret and position id, so that a
 * test states only what it changes.
 */
package com.anythink.network.xiaomi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.anythink.banner.unitgroup.api.CustomBannerEventListener;
import com.anythink.core.api.*;
import com.anythink.interstitial.unitgroup.api.CustomInterstitialEventListener;
import com.anythink.nativead.api.ATNativePrepareInfo;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;
import com.anythink.nativead.unitgroup.api.CustomNativeEventListener;
import com.zeus.gmc.sdk.mobileads.columbus.ad.AdGlobalSdk;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class XMATAdapterTest {
    /**
     * A video bid payload written with unquoted keys, which org.json's parser accepts; its 2000 ms
     * duration is what yields the progress events 1000 and 2000 in the playback test.
     */
    static final String VIDEO = "{title:T,body:B,call_to_action:Go,icon_url:I,ad_choice_url:C,rating:4.5,"
            + "video:true,video_duration_ms:2000,app:{name:App}}";
    final Context app = RuntimeEnvironment.getApplication();
    final Host host = new Host();
    final List<Object> events = host.events;
    /**
     * The ad Host held after the latest load; a failed load leaves it at whatever an earlier load
     * stored.
     */
    CustomNativeAd loaded;

    /** The host app's listeners: records what it hears and keeps the loaded native ad. */
    public static class Host implements ATCustomLoadListener, ATBidRequestInfoListener, CustomNativeEventListener,
            CustomBannerEventListener, CustomInterstitialEventListener, XMATNativeAd.LoadCallbackListener {
        public final List<Object> events = new ArrayList<>();
        public CustomNativeAd ad;

        /**
         * Records "loaded" first and keeps only the first ad of the batch.
         */
        public void onAdCacheLoaded(CustomNativeAd... ads) {
            events.add("loaded");
            if (ads.length > 0) ad = ads[0];
        }

        /**
         * Errors are logged as code:message, so an empty code shows as a leading colon.
         */
        public void onAdLoadError(String code, String message) { events.add(code + ":" + message); }
        /**
         * Keeps the whole request JSON so tests can read its fields.
         */
        public void onSuccess(ATBidRequestInfo info) { events.add(info.toRequestJSONObject()); }
        public void onFailed(String message) { events.add(message); }
        /**
         * The native ad's own load callback: success logs "ok" and failure is logged the same way
         * as a load error.
         */
        public void onSuccess(CustomNativeAd ad) { events.add("ok"); }
        public void onFail(String code, String message) { onAdLoadError(code, message); }
        public void onAdImpressed() { events.add("impression"); }
        public void onAdClicked() { events.add("click"); }
        public void onAdVideoStart() { events.add("start"); }
        public void onAdVideoEnd() { events.add("end"); }
        public void onAdVideoProgress(int progress) { events.add(progress); }
        public void onBannerAdShow() { events.add("show"); }
        /**
         * Banner and interstitial show and click reuse the show and click labels, so expected logs
         * read alike across formats.
         */
        public void onBannerAdClicked() { onAdClicked(); }
        public void onInterstitialAdShow() { onBannerAdShow(); }
        public void onInterstitialAdClicked() { onAdClicked(); }
        public void onInterstitialAdClose() { events.add("close"); }
    }

    @Before
    public void newInitManager() throws Exception {
        // Clears the init manager's static singleton so each test starts uninitialised.
        Field instance = XMATInitManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Starts from a valid app key, secret and position id; the pairs given override them, so
     * extras("position_id", "") yields an empty position id.
     */
    static Map<String, Object> extras(String... keyValues) {
        Map<String, Object> map = new HashMap<>();
        map.put("app_key", "k");
        map.put("app_secret", "s");
        map.put("position_id", "p1");
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    <T extends ATBaseAdAdapter> T load(T adapter, Map<String, Object> extras) {
        adapter.setLoadListener(host);
        adapter.loadCustomNetworkAd(app, extras, null);
        idle();
        // host.ad is not reset between loads, so this copy may be an earlier ad.
        loaded = host.ad;
        return adapter;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(int seconds) {
        // Advances the main looper's clock by the given seconds, running delayed tasks as their
        // time comes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static Activity show(View view) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(view);
        idle();
        return activity;
    }

    /**
     * Expects the banner to be a ViewGroup whose first child is a TextView holding the ad's text.
     */
    static String text(View banner) {
        return ((TextView) ((ViewGroup) banner).getChildAt(0)).getText().toString();
    }

    @Test
    public void nativeAdLoadsShowsAndPlaysVideo() {
        load(new XMATAdapter(), extras("payload", VIDEO));
        assertEquals("[loaded]", events.toString());
        // The video payload makes the source type 1 and puts the nested app name into the app
        // info.
        assertEquals("T B Go I C 4.5 1 App", loaded.getTitle() + " " + loaded.getDescriptionText() + " "
                + loaded.getCallToActionText() + " " + loaded.getIconImageUrl() + " " + loaded.getAdChoiceIconUrl()
                + " " + loaded.getStarRating() + " " + loaded.getAdSourceType() + " " + loaded.getAdAppInfo().getAppName());
        // Drops the load event so the rest of the list holds only interaction and video events.
        events.clear();
        loaded.setNativeEventListener(host);
        FrameLayout root = new FrameLayout(app);
        View cta = new View(app);
        // The media view is added to root so that it is attached, and playback can start, when
        // show() runs.
        root.addView(loaded.getAdMediaView());
        root.addView(cta);
        ATNativePrepareInfo info = new ATNativePrepareInfo();
        info.setClickViewList(Collections.singletonList(cta));
        loaded.prepare(root, info);
        show(root);
        // Showing raises the impression and starts the video, then one second of clock yields
        // progress 1000.
        cta.performClick();
        idleFor(1);
        loaded.setVideoMute(false);
        assertFalse(((XMATNativeAd) loaded).nativeAd.getVideoController().isMute());
        // Five seconds while paused add no progress, and neither do the five after the quick
        // resume, so no end is logged yet.
        loaded.pauseVideo();
        idleFor(5);
        loaded.resumeVideo();
        idle();
        loaded.pauseVideo(); // paused again after the resume
        idleFor(5);
        assertFalse(events.contains("end"));
        loaded.resumeVideo();
        // Two more seconds of playback bring progress to 2000 and then end, matching the 2000 ms
        // duration.
        idleFor(2);
        assertEquals(2000, loaded.getVideoDuration(), 0);
        // After clear the cta is no longer registered and its click is not logged; destroy adds no
        // event.
        loaded.clear(root);
        cta.performClick();
        loaded.destroy();
        idle();
        assertEquals("[impression, start, click, 1000, 2000, end]", events.toString());
    }

    @Test
    public void nativeErrorsAndInitRetry() {
        XMATAdapter adapter = new XMATAdapter();
        // One adapter for three loads: an empty position id fails before init, an empty secret
        // fails init, and the third load inits with full keys and then fails on the payload with
        // 1003; no load succeeds, so "loaded" never appears.
        load(adapter, extras("position_id", ""));
        load(adapter, extras("app_secret", ""));
        load(adapter, extras("payload", "not json"));
        assertEquals("[:xiaomi: position_id is empty, : | xiaomi init failed: app_key or app_secret is empty,"
                + " 1003:bid payload is not a JSON object]", events.toString());
    }

    @Test
    public void plainNativeLoad() {
        // Without a payload the ad gets a title made from the position id, source type 2, and no
        // rating or app info.
        load(new XMATAdapter(), extras());
        assertEquals("Ad for p1 2 null null", loaded.getTitle() + " " + loaded.getAdSourceType() + " "
                + loaded.getStarRating() + " " + loaded.getAdAppInfo());
    }

    @Test
    public void nativeAdRules() {
        // Inits directly, then drives XMATNativeAd with its own load callback; this ad is
        // destroyed before idle() delivers its load, which is expected to fail with an empty code.
        XMATInitManager.getInstance().initSDK(app, extras(), null);
        XMATNativeAd gone = new XMATNativeAd(app, host);
        gone.startLoadAd(app, "p1", null);
        gone.destroy();
        XMATNativeAd video = new XMATNativeAd(app, host);
        video.startLoadAd(app, "p1", VIDEO);
        // Mute is set before the load completes, yet the controller is expected to hold it
        // afterward.
        video.setVideoMute(false);
        idle();
        assertEquals("[:xiaomi native onAdLoaded but can't PlayAd, ok]", events.toString());
        assertFalse(video.nativeAd.getVideoController().isMute());
        video.setNativeEventListener(host);
        View media = video.getAdMediaView();
        video.pauseVideo(); // not playing: must not hold it
        // Attaching the media view is expected to start playback and log "start".
        show(media);
        assertTrue(events.contains("start"));
    }

    @Test
    public void bannerLoadsShowsClicksAndDestroys() {
        XMATBannerAdapter banner = new XMATBannerAdapter();
        banner.setImpressionEventListener(host);
        // The payload title replaces the default text, and 300x250 gives a 250-high view.
        load(banner, extras("size", "300x250", "payload", "{\"title\":\"Bid\"}"));
        assertTrue(banner.isAdReady());
        View view = banner.getBannerView();
        assertEquals("250 Bid", view.getMinimumHeight() + " " + text(view));
        show(view);
        view.performClick();
        idle();
        assertEquals("[loaded, show, click]", events.toString());
        // The banner's format map is expected to hold XMATAdapter under key 0.
        assertEquals(XMATAdapter.class, banner.getFormatAdapterMap().get(0));
        banner.destory();
        assertFalse(banner.isAdReady());
        assertNull(banner.getBannerView());
    }

    @Test
    public void bannerSizeFallbackAndPlainLoad() {
        // 250x250 is expected to fall back to 320x50, and with no payload the text is the title
        // made from the position id.
        View view = load(new XMATBannerAdapter(), extras("size", "250x250")).getBannerView();
        assertEquals("320x50 Ad for p1", view.getMinimumWidth() + "x" + view.getMinimumHeight() + " " + text(view));
    }

    @Test
    public void interstitialLoadsShowsClosesAndDestroys() {
        XMATInterstitialAdapter interstitial = new XMATInterstitialAdapter();
        interstitial.setImpressListener(host);
        load(interstitial, extras());
        assertTrue(interstitial.isAdReady());
        Activity activity = show(new View(app));
        // Show opens a dialog whose content view takes the click; dismissing it logs the close.
        interstitial.show(activity);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
        dialog.dismiss();
        idle();
        assertEquals("[loaded, show, click, close]", events.toString());
        interstitial.destory();
        assertFalse(interstitial.isAdReady());
        // After destory, show opens no new dialog, so the latest dialog is still the old one.
        interstitial.show(activity);
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void bidRequestInfo() throws Exception {
        // No idle() runs between these calls, so the test expects each callback during its own
        // call, indexed in order: an init failure, native info, banner info, then an empty token
        // failure for the blank position id.
        new XMATAdapter().getBidRequestInfo(app, extras("app_key", ""), null, host);
        new XMATAdapter().getBidRequestInfo(app, extras(), null, host);
        new XMATBannerAdapter().getBidRequestInfo(app, extras("size", "728x90"), null, host);
        new XMATInterstitialAdapter().getBidRequestInfo(app, extras("position_id", ""), null, host);
        assertEquals(" | xiaomi init failed: app_key or app_secret is empty", events.get(0));
        JSONObject nativeInfo = (JSONObject) events.get(1);
        JSONObject bannerInfo = (JSONObject) events.get(2);
        // Native bid info carries a non-empty token and no size fields; the banner's carries the
        // parsed 728x90.
        assertFalse(nativeInfo.getString("bid_token").isEmpty() || nativeInfo.has("ad_width"));
        assertEquals("728x90", bannerInfo.getInt("ad_width") + "x" + bannerInfo.getInt("ad_height"));
        assertEquals("Network BidToken or Custom bid info is Empty.", events.get(3));
    }

    @Test
    public void consentAndVersions() {
        // A Xiaomi manufacturer and the MIUI version property make XMATConst report V140.
        ShadowBuild.setManufacturer("Xiaomi");
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V140");
        XMATBannerAdapter adapter = new XMATBannerAdapter();
        assertTrue(adapter.setUserDataConsent(app, true, true));
        assertEquals("xiaomi " + AdGlobalSdk.getColumbusVersion() + " V140",
                adapter.getNetworkName() + " " + adapter.getNetworkSDKVersion() + " " + XMATConst.getMIUIVersionName());
    }
}
