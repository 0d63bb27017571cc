/*
 * Saves and loads bw shape records in the bwShapes table. saveBwShape inserts the four values it
 * is given. loadBwShapes turns each row into a ShapeItem whose thumb, frame and shape come from
 * the icon, frame and mask columns. Every call opens its own database from ResourcesDbHelper and
 * closes it, so the methods keep no state between calls.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.ResourcesDbHelper;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.ShapeResponse.ShapeItem;

import java.util.ArrayList;

public class BwShapeDao {
    /**
     * Each call inserts a new row without checking for one that already has the same bwShapeId.
     */
    public void saveBwShape(Context context, int bwShapeId, String bwShapeIcon, String bwShapeFrame, String bwShapeMask) {
        SQLiteDatabase resourcesDb = new ResourcesDbHelper(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("bwShapeId", bwShapeId);
        values.put("bwShapeIcon", bwShapeIcon);
        values.put("bwShapeFrame", bwShapeFrame);
        values.put("bwShapeMask", bwShapeMask);
        resourcesDb.insert("bwShapes", null, values);
        resourcesDb.close();
    }

    public ArrayList<ShapeItem> loadBwShapes(Context context) {
        ArrayList<ShapeItem> bwShapes = new ArrayList();
        SQLiteDatabase resourcesDb = new ResourcesDbHelper(context).getWritableDatabase();
        Cursor cursor = resourcesDb.rawQuery("SELECT  * FROM bwShapes", null);
        // There is no ORDER BY, so rows arrive in whatever order the query yields. With no rows,
        // moveToFirst fails and the list stays empty.
        if (cursor.moveToFirst()) {
            do {
                ShapeItem shape = new ShapeItem();
                shape.setId(cursor.getInt(cursor.getColumnIndex("id")));
                shape.setShapeId(cursor.getInt(cursor.getColumnIndex("bwShapeId")));
                shape.setThumb(cursor.getString(cursor.getColumnIndex("bwShapeIcon")));
                shape.setFrame(cursor.getString(cursor.getColumnIndex("bwShapeFrame")));
                shape.setShape(cursor.getString(cursor.getColumnIndex("bwShapeMask")));
                bwShapes.add(shape);
            } while (cursor.moveToNext());
        }
        resourcesDb.close();
        cursor.close();
        return bwShapes;
    }
}
