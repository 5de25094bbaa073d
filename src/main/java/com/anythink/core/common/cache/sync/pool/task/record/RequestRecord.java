/*
 * Row for the ad request store, stamped with its creation time and an id hashed from that time.
 */
package com.anythink.core.common.cache.sync.pool.task.record;

import com.anythink.core.common.utils.CryptoUtil;

public final class RequestRecord extends BaseRecord {

    public RequestRecord() {
        timestamp = System.currentTimeMillis();
        requestId = CryptoUtil.md5(timestamp + "");
    }

}
