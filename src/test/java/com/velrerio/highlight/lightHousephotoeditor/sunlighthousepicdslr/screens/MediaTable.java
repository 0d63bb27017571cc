/*
 * Serves as the media store for tests through an in-memory SQLite table. A test registers it for
 * the media authority with Robolectric.setupContentProvider, and add() then inserts rows through
 * the content resolver. query, insert and delete pass the caller's projection, selection and sort
 * order straight to one images table and ignore the uri. Every media URI therefore reaches the
 * same table, and a registration that inserts nothing leaves it empty.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.screens;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;

/** The host's media store: one row a picture, answering the app's queries, order and delete as SQL. */
public class MediaTable extends ContentProvider {
    private SQLiteDatabase db;

    /** The row the host's scanner makes for a picture in a folder (a bucket). */
    public static void add(String path, String bucket, String bucketId) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, path);
        row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucket);
        row.put(MediaStore.Images.Media.BUCKET_ID, bucketId);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, so each new provider instance starts with no
        // rows.
        db = SQLiteDatabase.create(null);
        // The column names match MediaStore's column constants, so the app's projections,
        // selections and orderings run unchanged.
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, _size INTEGER, title TEXT, datetaken INTEGER, bucket_display_name TEXT, bucket_id TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Only the selection filters rows; an id appended to the uri is not applied.
        return db.query("images", projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The returned uri carries the new row id; if the insert fails it carries -1.
        return ContentUris.withAppendedId(uri, db.insert("images", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("images", selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Changes nothing and reports that zero rows were updated.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Reports every row as a JPEG, whatever the uri.
        return "image/jpeg";
    }
}
