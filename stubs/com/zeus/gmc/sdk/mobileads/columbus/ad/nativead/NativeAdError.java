// Plain stand-in for the ad SDK's load error (an ad service: not rebuilt here).
package com.zeus.gmc.sdk.mobileads.columbus.ad.nativead;

public class NativeAdError {
    public static final int NOT_INITIALIZED = 1001;
    public static final int NO_PLACE_ID = 1002;
    public static final int INVALID_BID = 1003;

    private final int errorCode;
    private final String errorMessage;

    public NativeAdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
