package com.anythink.core.common.net;

import android.content.Context;

import com.anythink.core.common.net.batch.Dispatch;

import java.util.List;

/**
 * Uploads ad record contents to the "da" channel in one request.
 */
public class NetworkRequest extends Dispatch {

    public NetworkRequest(Context context, int mode, List<String> contents) {
        super(context, "da", mode, fromStrings(contents));
    }
}
