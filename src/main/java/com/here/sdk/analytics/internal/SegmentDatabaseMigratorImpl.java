/*
 * Finds the legacy SQLite file in the app's database directory, reads the payload column of its
 * segment table into a list without writing to it, and deletes the file on request.
 * readLegacySegments first checks hasLegacyDatabase, so a missing file yields an empty list. Read
 * failures are logged, and the rows gathered before the failure are still returned. Callers need
 * to read before they delete, because deleteLegacyDatabase removes the data the read depends on.
 */
package com.here.sdk.analytics.internal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the legacy segment table (one payload per row) read-only and deletes the file afterwards.
 */
class SegmentDatabaseMigratorImpl extends SegmentDatabaseMigrator {
    private static final String TAG = "SegmentDbMigrator";
    static final String LEGACY_DATABASE_NAME = "analytics_segments.db";
    static final String LEGACY_TABLE = "segments";
    static final String LEGACY_COLUMN = "payload";
    private final Context mContext;

    SegmentDatabaseMigratorImpl(Context context) {
        // Keeping the application context means the migrator never holds on to a shorter-lived
        // context such as an activity.
        this.mContext = context.getApplicationContext();
    }

    private File getLegacyFile() {
        return mContext.getDatabasePath(LEGACY_DATABASE_NAME);
    }

    public boolean hasLegacyDatabase() {
        return getLegacyFile().exists();
    }

    public List<String> readLegacySegments() {
        List<String> segments = new ArrayList<String>();
        if (!hasLegacyDatabase()) {
            return segments;
        }
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            // Opening read-only means the legacy file is not modified while it is read. Ordering
            // by rowid ASC returns rows in ascending rowid order, which the oldest-first contract
            // relies on.
            db = SQLiteDatabase.openDatabase(getLegacyFile().getPath(), null, SQLiteDatabase.OPEN_READONLY);
            cursor = db.query(LEGACY_TABLE, new String[] { LEGACY_COLUMN }, null, null, null, null, "rowid ASC");
            while (cursor.moveToNext()) {
                // Null payloads are skipped, so the list can be shorter than the table's row
                // count.
                if (!cursor.isNull(0)) {
                    segments.add(cursor.getString(0));
                }
            }
        } catch (Throwable t) {
            // Any failure ends the loop and is logged, including a missing table or column. Rows
            // added before the failure stay in the returned list.
            Log.w(TAG, "Cannot read legacy segments", t);
        } finally {
            // The cursor is closed before the database that owns it. The null checks cover a
            // failure in openDatabase or query.
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return segments;
    }

    public boolean deleteLegacyDatabase() {
        // deleteDatabase also deletes SQLite's journal and write-ahead companion files that sit
        // next to the main file.
        return SQLiteDatabase.deleteDatabase(getLegacyFile());
    }
}
