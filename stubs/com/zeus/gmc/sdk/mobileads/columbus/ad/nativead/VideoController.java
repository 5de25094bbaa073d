// Plain stand-in for the ad SDK's video controller (an ad service: not rebuilt here). It decodes no
// media: once a MediaView holds the video, a clock on the main looper moves the position a second a
// step, and the lifecycle callbacks are posted to the main looper.
package com.zeus.gmc.sdk.mobileads.columbus.ad.nativead;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class VideoController {
    private static final int STEP_MS = 1000;

    private interface Event {
        void send(VideoLifecycleCallbacks callbacks);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int durationMs;
    private VideoLifecycleCallbacks callbacks;
    private View view;
    private boolean muted = true;
    private boolean playing;
    private boolean started;
    private boolean heldPaused;
    private int positionMs;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            positionMs = Math.min(positionMs + STEP_MS, durationMs);
            final int position = positionMs;
            post(c -> c.onVideoProgressUpdate(position, durationMs));
            if (positionMs < durationMs) {
                handler.postDelayed(this, STEP_MS);
            } else {
                playing = false;
                post(VideoLifecycleCallbacks::onVideoEnd);
            }
        }
    };

    VideoController(int durationMs) {
        this.durationMs = durationMs;
    }

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /** The video can be controlled once a view holds it. */
    public boolean isCanControlsVideoPlay() {
        return view != null;
    }

    public int getVideoDuration() {
        return durationMs;
    }

    public boolean isMute() {
        return muted;
    }

    public void mute(boolean mute) {
        muted = mute;
    }

    public void play() {
        heldPaused = false;
        start();
    }

    /** Pauses a playing video; a pause before playback holds the video until play. */
    public void pause() {
        heldPaused = true;
        if (playing) {
            playing = false;
            handler.removeCallbacks(tick);
            post(VideoLifecycleCallbacks::onVideoPause);
        }
    }

    /** Stand-in wiring for MediaView: the video plays in the view once it is attached to a window. */
    public void bindView(View view) {
        this.view = view;
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                autoplay();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        if (view.isAttachedToWindow()) {
            autoplay();
        }
    }

    void release() {
        handler.removeCallbacks(tick);
        playing = false;
        view = null;
    }

    private void autoplay() {
        if (!heldPaused) {
            start();
        }
    }

    private void start() {
        if (playing || view == null || positionMs >= durationMs) {
            return;
        }
        playing = true;
        if (!started) {
            started = true;
            post(VideoLifecycleCallbacks::onVideoStart);
        }
        post(VideoLifecycleCallbacks::onVideoPlay);
        handler.postDelayed(tick, STEP_MS);
    }

    private void post(final Event event) {
        handler.post(() -> {
            VideoLifecycleCallbacks current = callbacks;
            if (current != null) {
                event.send(current);
            }
        });
    }
}
