/*
 * Wraps one SDK NativeAd as a framework CustomNativeAd. startLoadAd creates and loads the
 * NativeAd. On a good load, fillAdData copies the assets into the base class, bindVideoCallbacks
 * hooks the video lifecycle, and the object reports itself through LoadCallbackListener. The
 * framework then drives rendering through getAdMediaView, prepare and clear. It drives video
 * through pauseVideo, resumeVideo and setVideoMute, which share the videoPlaying, pendingPlay and
 * muted flags. destroy detaches the video callbacks and releases the SDK ad.
 */
package com.anythink.network.xiaomi;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.anythink.nativead.api.ATNativePrepareInfo;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;
import com.zeus.gmc.sdk.mobileads.columbus.ad.MediaView;
import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.AdListener;
import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.NativeAd;
import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.NativeAdError;
import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.VideoController;
import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.VideoLifecycleCallbacks;
import com.zeus.gmc.sdk.mobileads.columbus.common.GetappsAppInfo;

import java.util.List;

public class XMATNativeAd extends CustomNativeAd {
    /**
     * Context used to create the MediaView; XMATAdapter passes the application context.
     */
    Context context;
    /**
     * Null until startLoadAd runs.
     */
    NativeAd nativeAd;
    MediaView mediaView;
    LoadCallbackListener loadListener;
    /**
     * videoPlaying follows the SDK's video lifecycle. pendingPlay is set when pauseVideo pauses,
     * and read and cleared in resumeVideo.
     */
    boolean pendingPlay = false;
    boolean videoPlaying = false;
    /**
     * Null means no mute choice yet. Once set by setVideoMute, the choice is applied again when
     * the video callbacks are bound after load.
     */
    Boolean muted = null;

    public XMATNativeAd(Context context, LoadCallbackListener listener) {
        this.context = context;
        this.loadListener = listener;
    }

    @Override
    public boolean isNativeExpress() {
        return false;
    }

    /**
     * loadListener receives either this object or an error code and message, and the payload
     * decides between a bid load and a plain load.
     */
    public void startLoadAd(final Context context, String placementId, String payload) {
        nativeAd = new NativeAd(context, placementId);
        nativeAd.setAdEventListener(new AdListener() {
            @Override
            public void onAdLoaded(NativeAd ad) {
                // An onAdLoaded whose ad does not report itself as loaded is treated as a failure
                // with an empty code.
                if (ad != null && ad.isAdLoaded()) {
                    // Assets and video callbacks are set up before onSuccess, so the framework
                    // receives a filled ad.
                    fillAdData();
                    bindVideoCallbacks();
                    if (loadListener != null) {
                        loadListener.onSuccess(XMATNativeAd.this);
                    }
                    return;
                }
                if (loadListener != null) {
                    loadListener.onFail("", "xiaomi native onAdLoaded but can't PlayAd");
                }
            }

            @Override
            public void onAdError(NativeAdError error) {
                if (loadListener != null) {
                    loadListener.onFail(String.valueOf(error.getErrorCode()), error.getErrorMessage());
                }
            }

            @Override
            public void onAdClicked(NativeAd ad) {
                // Click and impression events go to the base class notifiers, not to loadListener.
                notifyAdClicked();
            }

            @Override
            public void onLoggingImpression(NativeAd ad) {
                notifyAdImpression();
            }
        });

        // A non-empty payload loads the bid-won ad; otherwise a regular load runs for the
        // placement.
        if (!TextUtils.isEmpty(payload)) {
            nativeAd.loadAdWithBid(payload);
        } else {
            nativeAd.loadAd();
        }
    }

    private void fillAdData() {
        if (null != nativeAd) {
            setIconImageUrl(nativeAd.getAdIconUrl());
            setTitle(nativeAd.getAdTitle());
            setDescriptionText(nativeAd.getAdBody());
            setCallToActionText(nativeAd.getAdCallToAction());
            setAdChoiceIconUrl(nativeAd.getAdChoiceImageUrl());

            double adStarRating = nativeAd.getAdStarRating();
            // A rating of 0 or below is not set, leaving the base class value unchanged.
            if (adStarRating > 0) {
                setStarRating(adStarRating);
            }
            if (nativeAd.isVideoAd()) {
                // "1" marks a video ad and "2" any other ad.
                mAdSourceType = "1";
            } else {
                mAdSourceType = "2";
            }
            // set appinfo
            GetappsAppInfo appInfo = nativeAd.getGetappsAppInfo();
            // App info is wrapped only when the SDK returns it.
            if (null != appInfo) {
                setAdAppInfo(new XMATAppInfo(appInfo));
            }

        }
    }

    private void bindVideoCallbacks() {
        VideoController videoController = nativeAd.getVideoController();
        if (null != nativeAd && nativeAd.isVideoAd() && null != videoController) {
            // A mute choice made through setVideoMute before the load finished is applied here.
            if (muted != null) {
                videoController.mute(muted);
            }
            videoController.setVideoLifecycleCallbacks(new VideoLifecycleCallbacks() {
                @Override
                public void onVideoStart() {
                    // Start and play set videoPlaying, while pause and end clear it; pauseVideo
                    // reads this flag to decide whether to pause.
                    videoPlaying = true;
                    notifyAdVideoStart();
                }

                @Override
                public void onVideoPlay() {
                    videoPlaying = true;
                }

                @Override
                public void onVideoPause() {
                    videoPlaying = false;
                }

                @Override
                public void onVideoEnd() {
                    videoPlaying = false;
                    notifyAdVideoEnd();
                }

                @Override
                public void onVideoProgressUpdate(final int currentTimeMillis, final int totalTimeMillis) {
                    // Only the current position is forwarded; the total time is not.
                    notifyAdVideoProgress(currentTimeMillis);
                }
            });

        }
    }

    @Override
    public View getAdMediaView(Object... object) {
        if (null != nativeAd) {
            // The MediaView is built once and reused on later calls; the method returns null if
            // nativeAd was never created.
            if (null == mediaView) {
                mediaView = new MediaView(context);
                mediaView.setNativeAd(nativeAd);
            }
        }
        return mediaView;
    }

    @Override
    public double getVideoDuration() {
        VideoController videoController = nativeAd.getVideoController();
        if (null != nativeAd && null != videoController) {
            // Falls back to the base class value when there is no video controller.
            return videoController.getVideoDuration();
        }
        return super.getVideoDuration();
    }

    @Override
    public void resumeVideo() {
        VideoController videoController = nativeAd.getVideoController();
        if (null != nativeAd && isVideoControllable(videoController)) {
            // Plays only when pauseVideo paused a running video, because only pauseVideo sets
            // pendingPlay. A video that paused for another reason stays paused.
            if (pendingPlay) {
                videoController.play();
                pendingPlay = false;
            }
        }
    }

    @Override
    public void pauseVideo() {

        VideoController videoController = nativeAd.getVideoController();
        if (null != nativeAd && isVideoControllable(videoController)) {
            // Only a video that is playing is paused, and pendingPlay records that resumeVideo
            // should restart it.
            if (videoPlaying) {
                videoController.pause();
                pendingPlay = true;
            }
        }

    }

    @Override
    public void setVideoMute(boolean isMute) {
        // Stored first, so the choice is kept even when no controllable video exists yet.
        muted = isMute;
        VideoController videoController = nativeAd.getVideoController();
        if (null != nativeAd && isVideoControllable(videoController)) {
            // mute is called only when the state actually changes.
            if (videoController.isMute() != isMute) {
                videoController.mute(isMute);
            }
        }
    }


    @Override
    public void prepare(View view, ATNativePrepareInfo nativePrepareInfo) {
        if (null == nativeAd) {
            return;
        }

        // Bind ad
        List<View> clickableViews = nativePrepareInfo.getClickViewList();
        // The ad view and the framework's click view list are registered with the SDK.
        nativeAd.registerViewForInteraction(view, clickableViews);
    }

    @Override
    public void clear(View view) {
        if (null != nativeAd) {
            // Undoes the registration made in prepare.
            nativeAd.unregisterView();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        if (null != nativeAd) {
            VideoController videoController = nativeAd.getVideoController();
            if (null != videoController) {
                // The video callbacks are detached before the ad is destroyed.
                videoController.setVideoLifecycleCallbacks(null);
            }
            nativeAd.destroy();
        }
    }

    private static boolean isVideoControllable(VideoController videoController) {
        // A controller counts only when it exists and the SDK allows control of playback.
        return videoController != null && videoController.isCanControlsVideoPlay();
    }

    /**
     * Implemented by XMATAdapter, which forwards both results to the framework load listener.
     */
    protected interface LoadCallbackListener {
        void onSuccess(CustomNativeAd customNativeAd);

        void onFail(String code, String msg);
    }
}
