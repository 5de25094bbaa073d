package com.anythink.core.common.net;

import android.content.Context;

import com.anythink.core.common.cache.sync.pool.task.record.JsonRecord;
import com.anythink.core.common.net.batch.Dispatch;

import java.util.List;

/**
 * Uploads impression records to the "tk" channel in one request.
 */
public class WaterfallRequest extends Dispatch {

    public WaterfallRequest(Context context, int mode, List<JsonRecord> records) {
        super(context, "tk", mode, fromRecords(records));
    }
}
