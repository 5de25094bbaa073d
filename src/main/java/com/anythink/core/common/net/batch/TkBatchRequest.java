package com.anythink.core.common.net.batch;

import com.anythink.core.common.cache.sync.pool.task.record.JsonRecord;
import com.anythink.core.common.sdk.SdkConfig;

import java.util.List;

/**
 * Uploads impression records to the "tk" channel in chunks of the limit that setOption gives.
 */
public class TkBatchRequest extends Dispatch {

    public TkBatchRequest(List<JsonRecord> records) {
        super(SdkConfig.getInstance().getContext(), "tk", 0, fromRecords(records));
    }
}
