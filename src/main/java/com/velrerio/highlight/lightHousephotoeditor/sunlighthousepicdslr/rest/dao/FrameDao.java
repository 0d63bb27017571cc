/*
 * Keeps frame entries in the frames table. saveFrame inserts an id and an image string, and
 * loadFrames returns every row as a FrameItem. Both methods open their own database from
 * ResourcesDbHelper and close it before returning.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.ResourcesDbHelper;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.BlurService.FrameItem;

import java.util.ArrayList;

public class FrameDao {
    /**
     * Adds a row whose frameId is the caller's value. The row's own id column is not set here.
     */
    public void saveFrame(Context context, int frameId, String frameImage) {
        SQLiteDatabase resourcesDb = new ResourcesDbHelper(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("frameId", frameId);
        values.put("frameImage", frameImage);
        resourcesDb.insert("frames", null, values);
        resourcesDb.close();
    }

    public ArrayList<FrameItem> loadFrames(Context context) {
        ArrayList<FrameItem> frames = new ArrayList();
        SQLiteDatabase resourcesDb = new ResourcesDbHelper(context).getWritableDatabase();
        Cursor cursor = resourcesDb.rawQuery("SELECT  * FROM frames", null);
        // The do-while handles the current row before calling moveToNext, which returns false
        // after the last row and ends the loop.
        if (cursor.moveToFirst()) {
            do {
                FrameItem item = new FrameItem();
                item.setId(cursor.getInt(cursor.getColumnIndex("id")));
                item.setFrameId(cursor.getInt(cursor.getColumnIndex("frameId")));
                item.setFrameImage(cursor.getString(cursor.getColumnIndex("frameImage")));
                frames.add(item);
            } while (cursor.moveToNext());
        }
        resourcesDb.close();
        cursor.close();
        return frames;
    }
}
