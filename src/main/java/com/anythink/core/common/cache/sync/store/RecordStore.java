package com.anythink.core.common.cache.sync.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.anythink.core.common.cache.sync.pool.task.record.BaseRecord;
import com.anythink.core.common.db.DbHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The table access that the two stores share. Records are kept until an upload deletes them; a
 * failed upload only counts up their fail_count.
 */
abstract class RecordStore<T extends BaseRecord> {
    /**
     * Records made in the same millisecond share a request id, so the content tells them apart.
     */
    private static final String WHERE_RECORD = "request_id = ? AND content = ?";
    private final DbHelper helper;
    private final String table;

    RecordStore(DbHelper helper, String table) {
        this.helper = helper;
        this.table = table;
    }

    /**
     * A new record of the store's type, to be filled from a row.
     */
    abstract T newRecord(int failCount);

    public final synchronized void insert(T record) {
        ContentValues values = new ContentValues();
        values.put("request_id", record.requestId);
        values.put("unit_key", record.unitKey);
        values.put("timestamp", record.timestamp);
        values.put("request_type", record.requestType);
        values.put("placement_id", record.placementId);
        values.put("content", record.content);
        values.put("extra", record.extra);
        helper.getWritableDatabase().insert(table, null, values);
    }

    /**
     * The oldest records first, at most limit of them; with onlyUnfailed, only those whose upload
     * never failed.
     */
    public final synchronized List<T> query(long limit, boolean onlyUnfailed) {
        List<T> records = new ArrayList<>();
        Cursor c = helper.getReadableDatabase().query(table, null, onlyUnfailed ? "fail_count = 0" : null,
                null, null, null, "_id", String.valueOf(limit));
        try {
            while (c.moveToNext()) {
                T r = newRecord(c.getInt(c.getColumnIndexOrThrow("fail_count")));
                r.requestId = c.getString(c.getColumnIndexOrThrow("request_id"));
                r.unitKey = c.getString(c.getColumnIndexOrThrow("unit_key"));
                r.timestamp = c.getLong(c.getColumnIndexOrThrow("timestamp"));
                r.requestType = c.getInt(c.getColumnIndexOrThrow("request_type"));
                r.placementId = c.getString(c.getColumnIndexOrThrow("placement_id"));
                r.content = c.getString(c.getColumnIndexOrThrow("content"));
                r.extra = c.getString(c.getColumnIndexOrThrow("extra"));
                records.add(r);
            }
        } finally {
            c.close();
        }
        return records;
    }

    public final synchronized void delete(List<T> records) {
        SQLiteDatabase db = helper.getWritableDatabase();
        for (T r : records) {
            db.delete(table, WHERE_RECORD, new String[]{r.requestId, r.content});
        }
    }

    public final synchronized void markFailed(List<T> records) {
        SQLiteDatabase db = helper.getWritableDatabase();
        for (T r : records) {
            db.execSQL("UPDATE " + table + " SET fail_count = fail_count + 1 WHERE " + WHERE_RECORD,
                    new Object[]{r.requestId, r.content});
        }
    }
}
