/*
 * Gives one shared store over the ad request table. Its records do not carry the failed upload
 * count.
 */
package com.anythink.core.common.cache.sync.store;

import com.anythink.core.common.cache.sync.pool.task.record.RequestRecord;
import com.anythink.core.common.db.DbHelper;

import java.util.List;

/**
 * The stored ad request records of the "da" channel.
 */
public class RequestStore extends RecordStore<RequestRecord> {
    private static volatile RequestStore instance;

    private RequestStore(DbHelper helper) {
        super(helper, DbHelper.TABLE_REQUEST);
    }

    /**
     * Only the first call's helper is used; later calls ignore it.
     */
    public static RequestStore getInstance(DbHelper helper) {
        if (instance == null) {
            synchronized (RequestStore.class) {
                if (instance == null) {
                    instance = new RequestStore(helper);
                }
            }
        }
        return instance;
    }

    /**
     * The fail count is dropped, so RequestRecords read back do not show how often they failed.
     */
    @Override
    RequestRecord newRecord(int failCount) {
        return new RequestRecord();
    }

    /**
     * Reads the oldest records up to limit, including those whose upload has already failed.
     */
    public List<RequestRecord> query(long limit) {
        return query(limit, false);
    }
}
