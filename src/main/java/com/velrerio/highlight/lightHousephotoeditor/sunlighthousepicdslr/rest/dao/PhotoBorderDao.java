/*
 * Saves photo borders in the photoBorders table and loads them as BorderItem objects. This is the
 * same item type that background borders use, filled from different columns. Each method opens its
 * own database from ResourcesDbHelper and closes it before returning.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.ResourcesDbHelper;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.AdService.BorderItem;

import java.util.ArrayList;

public class PhotoBorderDao {
    /**
     * One row per call, with no check for an existing row that has the same photoBorderId.
     */
    public void savePhotoBorder(Context context, int photoBorderId, String photoBorderImage) {
        SQLiteDatabase resourcesDb = new ResourcesDbHelper(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("photoBorderId", photoBorderId);
        values.put("photoBorderImage", photoBorderImage);
        resourcesDb.insert("photoBorders", null, values);
        resourcesDb.close();
    }

    public ArrayList<BorderItem> loadPhotoBorders(Context context) {
        ArrayList<BorderItem> photoBorders = new ArrayList();
        SQLiteDatabase resourcesDb = new ResourcesDbHelper(context).getWritableDatabase();
        Cursor cursor = resourcesDb.rawQuery("SELECT  * FROM photoBorders", null);
        // If the table has no rows, moveToFirst fails and an empty list is returned. Otherwise
        // each row adds one item in query order.
        if (cursor.moveToFirst()) {
            do {
                BorderItem item = new BorderItem();
                // id comes from the table, while borderId holds the value passed to
                // savePhotoBorder.
                item.setId(cursor.getInt(cursor.getColumnIndex("id")));
                item.setBorderId(cursor.getInt(cursor.getColumnIndex("photoBorderId")));
                item.setImage(cursor.getString(cursor.getColumnIndex("photoBorderImage")));
                photoBorders.add(item);
            } while (cursor.moveToNext());
        }
        resourcesDb.close();
        cursor.close();
        return photoBorders;
    }
}
