/*
 * Gives one shared store over the impression table. Rows read back become JsonRecords that carry
 * their failed upload count.
 */
package com.anythink.core.common.cache.sync.store;

import com.anythink.core.common.cache.sync.pool.task.record.JsonRecord;
import com.anythink.core.common.db.DbHelper;

/**
 * The stored impression records of the "tk" channel. Each record read carries its failed upload
 * count in requestCount.
 */
public class ImpressionStore extends RecordStore<JsonRecord> {
    private static volatile ImpressionStore instance;

    private ImpressionStore(DbHelper helper) {
        super(helper, DbHelper.TABLE_JSON);
    }

    /**
     * The helper is used only on the first call; every later call returns the same store and
     * ignores its argument.
     */
    public static ImpressionStore getInstance(DbHelper helper) {
        if (instance == null) {
            synchronized (ImpressionStore.class) {
                if (instance == null) {
                    instance = new ImpressionStore(helper);
                }
            }
        }
        return instance;
    }

    /**
     * Rows are read through RecordStore.query, which passes each row's fail_count here.
     */
    @Override
    JsonRecord newRecord(int failCount) {
        JsonRecord record = new JsonRecord();
        record.setRequestCount(failCount);
        return record;
    }
}
