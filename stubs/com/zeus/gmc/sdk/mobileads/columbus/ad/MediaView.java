// Plain stand-in for the ad SDK's media view (an ad service: not rebuilt here): an empty frame that
// holds a native ad's video, which plays while the view is attached to a window.
package com.zeus.gmc.sdk.mobileads.columbus.ad;

import android.content.Context;
import android.widget.FrameLayout;

import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.NativeAd;
import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.VideoController;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }

    public void setNativeAd(NativeAd nativeAd) {
        VideoController controller = nativeAd.getVideoController();
        if (controller != null) {
            controller.bindView(this);
        }
    }
}
