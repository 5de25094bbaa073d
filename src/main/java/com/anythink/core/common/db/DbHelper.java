/*
 * Opens the SDK's one SQLite file through a single shared helper and creates its two tables, which
 * have the same columns. The two record stores take their table names from here.
 */
package com.anythink.core.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's one database: a table of ad request records and one of impression records, each with
 * the record fields and a count of failed uploads.
 */
public class DbHelper extends SQLiteOpenHelper {
    public static final String TABLE_REQUEST = "request_record";
    public static final String TABLE_JSON = "json_record";
    /**
     * Both tables use these columns; fail_count starts at 0 for each new row because the insert
     * never sets it.
     */
    private static final String COLUMNS = " (_id INTEGER PRIMARY KEY AUTOINCREMENT, request_id TEXT, unit_key TEXT,"
            + " timestamp INTEGER, request_type INTEGER, placement_id TEXT, content TEXT, extra TEXT,"
            + " fail_count INTEGER NOT NULL DEFAULT 0)";
    /**
     * Built once, then shared by every caller.
     */
    private static volatile DbHelper instance;

    private DbHelper(Context context) {
        // Schema version 1; onUpgrade does nothing, so raising this number alone alters no table.
        super(context, "anythink_sync.db", null, 1);
    }

    public static DbHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (DbHelper.class) {
                if (instance == null) {
                    // Keeps the application context, so the helper does not hold an activity; the
                    // contexts of later calls are ignored.
                    instance = new DbHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first made.
        db.execSQL("CREATE TABLE " + TABLE_REQUEST + COLUMNS);
        db.execSQL("CREATE TABLE " + TABLE_JSON + COLUMNS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
