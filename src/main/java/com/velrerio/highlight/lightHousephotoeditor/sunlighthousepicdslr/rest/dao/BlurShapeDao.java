/*
 * Persists blur shapes in the blurShapes table and rebuilds them as ShapeItem objects.
 * saveBlurShape writes one row of id, icon, frame and mask strings. loadBlurShapes reads every row
 * back, filling thumb from the icon column, frame from the frame column and shape from the mask
 * column. Each method gets a fresh handle from ResourcesDbHelper and closes it, so nothing carries
 * over between calls.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.ResourcesDbHelper;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.ShapeResponse.ShapeItem;

import java.util.ArrayList;

public class BlurShapeDao {
    /**
     * The id column that loadBlurShapes reads is not written here, so its value comes from the
     * table itself rather than from the caller.
     */
    public void saveBlurShape(Context context, int blurShapeId, String blurShapeIcon, String blurShapeFrame, String blurShapeMask) {
        SQLiteDatabase resourcesDb = new ResourcesDbHelper(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("blurShapeId", blurShapeId);
        values.put("blurShapeIcon", blurShapeIcon);
        values.put("blurShapeFrame", blurShapeFrame);
        values.put("blurShapeMask", blurShapeMask);
        resourcesDb.insert("blurShapes", null, values);
        resourcesDb.close();
    }

    public ArrayList<ShapeItem> loadBlurShapes(Context context) {
        ArrayList<ShapeItem> blurShapes = new ArrayList();
        SQLiteDatabase resourcesDb = new ResourcesDbHelper(context).getWritableDatabase();
        Cursor cursor = resourcesDb.rawQuery("SELECT  * FROM blurShapes", null);
        // An empty table makes moveToFirst fail, and an empty list is returned. Column names must
        // match those written by saveBlurShape, because getColumnIndex returns -1 for a column it
        // cannot find.
        if (cursor.moveToFirst()) {
            do {
                ShapeItem shape = new ShapeItem();
                shape.setId(cursor.getInt(cursor.getColumnIndex("id")));
                shape.setShapeId(cursor.getInt(cursor.getColumnIndex("blurShapeId")));
                shape.setThumb(cursor.getString(cursor.getColumnIndex("blurShapeIcon")));
                shape.setFrame(cursor.getString(cursor.getColumnIndex("blurShapeFrame")));
                shape.setShape(cursor.getString(cursor.getColumnIndex("blurShapeMask")));
                blurShapes.add(shape);
            } while (cursor.moveToNext());
        }
        resourcesDb.close();
        cursor.close();
        return blurShapes;
    }
}
