package com.anythink.core.common.net.batch;

import com.anythink.core.common.sdk.SdkConfig;

import java.util.List;

/**
 * Uploads ad record contents to the "da" channel in chunks of the limit that setOption gives.
 */
public class AdBatchRequest extends Dispatch {

    public AdBatchRequest(List<String> contents) {
        super(SdkConfig.getInstance().getContext(), "da", 0, fromStrings(contents));
    }
}
