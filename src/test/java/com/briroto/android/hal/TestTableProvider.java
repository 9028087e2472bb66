package com.briroto.android.hal;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Test-only content provider over an in-memory SQLite database, standing in for a platform
 * provider (call log, contacts). Each uri's first path segment names a table; declare tables
 * (columns with their SQL type where the provider compares them)
 * with table() after Robolectric.buildContentProvider(TestTableProvider.class).create(authority).
 */
public class TestTableProvider extends ContentProvider
{
    private SQLiteDatabase _db;

    @Override
    public boolean onCreate()
    {
        // In-memory database; its contents go away with the provider.
        _db = SQLiteDatabase.create(null);
        return true;
    }

    public TestTableProvider table(String name, String... columns)
    {
        // _id autoincrements, so each insert returns a fresh row id; the contacts test reads it
        // back as the contact id.
        StringBuilder sql = new StringBuilder("CREATE TABLE " + name + " (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (String column : columns)
        {
            sql.append(", ").append(column);
        }
        _db.execSQL(sql.append(')').toString());
        return this;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        return _db.query(uri.getPathSegments().get(0), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        // insertOrThrow makes an unknown column fail the test rather than return -1; the row id is
        // appended to the uri.
        return ContentUris.withAppendedId(uri, _db.insertOrThrow(uri.getPathSegments().get(0), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        return _db.update(uri.getPathSegments().get(0), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        return _db.delete(uri.getPathSegments().get(0), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri)
    {
        return null;
    }
}
