// Plain stand-in for the ad SDK's video lifecycle callbacks (an ad service: not rebuilt here).
package com.zeus.gmc.sdk.mobileads.columbus.ad.nativead;

public interface VideoLifecycleCallbacks {
    void onVideoStart();

    void onVideoPlay();

    void onVideoPause();

    void onVideoEnd();

    void onVideoProgressUpdate(int currentTimeMillis, int totalTimeMillis);
}
