/*
 * Wraps a single SQLiteDatabase that is opened on first use: execute and query open it if needed,
 * run the SQL with bound arguments, and turn any failure into a false or null return plus a log
 * entry and a listener message. All public methods lock the instance, so open or close never swaps
 * mDatabase in the middle of another call. query copies every row into lists of strings before
 * closing the cursor, so callers hold no database resources.
 */
package com.here.sdk.analytics.internal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Backed by Android's SQLiteDatabase in the application's database directory.
 */
class SQLiteDatabaseConnectImpl extends SQLiteDatabaseConnect {
    private static final String TAG = "SQLiteDbConnect";
    private final Context mContext;
    private final String mDbName;
    private final SQLiteDatabaseConnectListener mListener;
    private SQLiteDatabase mDatabase;

    SQLiteDatabaseConnectImpl(Context context, String dbName, SQLiteDatabaseConnectListener listener) {
        // Holds the application context so this object keeps no activity alive.
        this.mContext = context.getApplicationContext();
        this.mDbName = dbName;
        this.mListener = listener;
    }

    public synchronized boolean open() {
        // A second open on an open database returns true without reopening.
        if (mDatabase != null && mDatabase.isOpen()) {
            return true;
        }
        try {
            mDatabase = mContext.openOrCreateDatabase(mDbName, Context.MODE_PRIVATE, null);
            return true;
        } catch (Throwable t) {
            mDatabase = null;
            reportError("Cannot open database " + mDbName, t);
            return false;
        }
    }

    public synchronized void close() {
        if (mDatabase != null) {
            mDatabase.close();
            mDatabase = null;
        }
    }

    public synchronized boolean isOpen() {
        return mDatabase != null && mDatabase.isOpen();
    }

    public synchronized boolean execute(String sql, String[] args) {
        if (!isOpen() && !open()) {
            return false;
        }
        try {
            // execSQL rejects a null argument array, so null becomes an empty one.
            mDatabase.execSQL(sql, args == null ? new Object[0] : args);
            return true;
        } catch (Throwable t) {
            reportError("Statement failed: " + sql, t);
            return false;
        }
    }

    public synchronized List<List<String>> query(String sql, String[] args) {
        if (!isOpen() && !open()) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = mDatabase.rawQuery(sql, args);
            List<List<String>> rows = new ArrayList<List<String>>(cursor.getCount());
            int columns = cursor.getColumnCount();
            while (cursor.moveToNext()) {
                List<String> row = new ArrayList<String>(columns);
                for (int i = 0; i < columns; i++) {
                    switch (cursor.getType(i)) {
                        case Cursor.FIELD_TYPE_NULL:
                            row.add(null);
                            break;
                        case Cursor.FIELD_TYPE_BLOB:
                            // Blobs come back as Base64 without line breaks, e.g. bytes 0x01 0x02
                            // as "AQI=".
                            row.add(Base64.encodeToString(cursor.getBlob(i), Base64.NO_WRAP));
                            break;
                        default:
                            // Integer and real columns come back through getString, e.g. 42 as
                            // "42".
                            row.add(cursor.getString(i));
                            break;
                    }
                }
                rows.add(row);
            }
            return rows;
        } catch (Throwable t) {
            reportError("Query failed: " + sql, t);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void reportError(String message, Throwable t) {
        Log.e(TAG, message, t);
        if (mListener != null) {
            // The listener gets the message plus the exception text, e.g. "Query failed: SELECT 1:
            // " followed by that text.
            mListener.onDatabaseError(message + ": " + t.getMessage());
        }
    }
}
