/*
 * Stores background border entries in the bgBorders table and reads them back as BorderItem
 * objects. saveBgBorder writes one row from an id and an image string. loadBgBorders turns every
 * row into an item, in the order the query returns them. Each call opens its own database from
 * ResourcesDbHelper and closes it before returning, so calls share no state and can come in any
 * order.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.ResourcesDbHelper;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.AdService.BorderItem;

import java.util.ArrayList;

public class BgBorderDao {
    /**
     * Appends one row per call. Nothing here looks for an earlier row with the same photoBGId, so
     * saving the same border twice leaves two rows.
     */
    public void saveBgBorder(Context context, int photoBgId, String bgBorderImage) {
        SQLiteDatabase resourcesDb = new ResourcesDbHelper(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("photoBGId", photoBgId);
        values.put("photoBGImage", bgBorderImage);
        resourcesDb.insert("bgBorders", null, values);
        resourcesDb.close();
    }

    public ArrayList<BorderItem> loadBgBorders(Context context) {
        ArrayList<BorderItem> bgBorders = new ArrayList();
        SQLiteDatabase resourcesDb = new ResourcesDbHelper(context).getWritableDatabase();
        Cursor cursor = resourcesDb.rawQuery("SELECT  * FROM bgBorders", null);
        // moveToFirst returns false on an empty table, so the loop is skipped and an empty list is
        // returned. Otherwise the do-while reads the first row before it advances.
        if (cursor.moveToFirst()) {
            do {
                BorderItem item = new BorderItem();
                item.setId(cursor.getInt(cursor.getColumnIndex("id")));
                item.setBorderId(cursor.getInt(cursor.getColumnIndex("photoBGId")));
                item.setImage(cursor.getString(cursor.getColumnIndex("photoBGImage")));
                bgBorders.add(item);
            } while (cursor.moveToNext());
        }
        resourcesDb.close();
        cursor.close();
        return bgBorders;
    }
}
