/*
 * Creates the SQLite schema for the local resource store in a database file named resources_db, at
 * schema version 1. onCreate runs once, when the database is first opened. It creates nine tables,
 * and each has an autoincrement id plus a resource id column and text columns for image data.
 * onUpgrade runs only when the version passed to super rises above the stored one, and it replays
 * onCreate.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ResourcesDbHelper extends SQLiteOpenHelper {
    public ResourcesDbHelper(Context context) {
        // Passing null as the CursorFactory selects the default cursor. Raising the last argument
        // above 1 is what triggers onUpgrade on existing installs.
        super(context, "resources_db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Column names mix camelCase (frameId) and snake_case (overlay_id, sticker_id, paint_id).
        // Queries must use each table's exact spelling.
        database.execSQL("CREATE TABLE frames(id INTEGER PRIMARY KEY AUTOINCREMENT,frameId INTEGER,frameImage TEXT)");
        database.execSQL("CREATE TABLE overlays(id INTEGER PRIMARY KEY AUTOINCREMENT,overlay_id INTEGER,overlay_image TEXT)");
        database.execSQL("CREATE TABLE stickers(id INTEGER PRIMARY KEY AUTOINCREMENT,sticker_id INTEGER,sticker_image TEXT)");
        database.execSQL("CREATE TABLE photoShapes(id INTEGER PRIMARY KEY AUTOINCREMENT,photoShapeId INTEGER,photoShapeIcon TEXT,photoShapeFrame TEXT)");
        // blurShapes and bwShapes have the same four columns (id, icon, frame, mask); photoShapes
        // has no mask column.
        database.execSQL("CREATE TABLE blurShapes(id INTEGER PRIMARY KEY AUTOINCREMENT,blurShapeId INTEGER,blurShapeIcon TEXT,blurShapeFrame TEXT,blurShapeMask TEXT)");
        database.execSQL("CREATE TABLE bwShapes(id INTEGER PRIMARY KEY AUTOINCREMENT,bwShapeId INTEGER,bwShapeIcon TEXT,bwShapeFrame TEXT,bwShapeMask TEXT)");
        // paints stores both a single paint_image and a paint_images text column.
        database.execSQL("CREATE TABLE paints(id INTEGER PRIMARY KEY AUTOINCREMENT,paint_id INTEGER,paint_image TEXT,paint_images TEXT)");
        database.execSQL("CREATE TABLE photoBorders(id INTEGER PRIMARY KEY AUTOINCREMENT,photoBorderId INTEGER,photoBorderImage TEXT)");
        database.execSQL("CREATE TABLE bgBorders(id INTEGER PRIMARY KEY AUTOINCREMENT,photoBGId INTEGER,photoBGImage TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        onCreate(database);
    }
}
