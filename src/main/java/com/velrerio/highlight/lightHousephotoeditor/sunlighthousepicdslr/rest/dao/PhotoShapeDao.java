/*
 * Stores photo shapes in the photoShapes table and reads them back as ShapeItem objects.
 * savePhotoShape writes an id, an icon and a frame string, with no mask. loadPhotoShapes maps the
 * icon column to the thumb and the frame column to the shape. Each call opens and closes its own
 * database handle from ResourcesDbHelper.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.ResourcesDbHelper;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.ShapeResponse.ShapeItem;

import java.util.ArrayList;

public class PhotoShapeDao {
    /**
     * Unlike the blur and bw shape savers, this method takes no mask argument. The photoShapeFrame
     * value stored here is what loadPhotoShapes later hands out as the shape.
     */
    public void savePhotoShape(Context context, int photoShapeId, String photoShapeIcon, String photoShapeFrame) {
        SQLiteDatabase resourcesDb = new ResourcesDbHelper(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("photoShapeId", photoShapeId);
        values.put("photoShapeIcon", photoShapeIcon);
        values.put("photoShapeFrame", photoShapeFrame);
        resourcesDb.insert("photoShapes", null, values);
        resourcesDb.close();
    }

    /**
     * Returns one ShapeItem per row, or an empty list when the table is empty. A photo shape has
     * no frame: its frame column holds the shape picture.
     */
    public ArrayList<ShapeItem> loadPhotoShapes(Context context) {
        ArrayList<ShapeItem> photoShapes = new ArrayList();
        SQLiteDatabase resourcesDb = new ResourcesDbHelper(context).getWritableDatabase();
        Cursor cursor = resourcesDb.rawQuery("SELECT  * FROM photoShapes", null);
        if (cursor.moveToFirst()) {
            do {
                ShapeItem shape = new ShapeItem();
                // id is read from the table, not from savePhotoShape's arguments. shapeId carries
                // the caller's photoShapeId.
                shape.setId(cursor.getInt(cursor.getColumnIndex("id")));
                shape.setShapeId(cursor.getInt(cursor.getColumnIndex("photoShapeId")));
                shape.setThumb(cursor.getString(cursor.getColumnIndex("photoShapeIcon")));
                shape.setShape(cursor.getString(cursor.getColumnIndex("photoShapeFrame")));
                photoShapes.add(shape);
            } while (cursor.moveToNext());
        }
        resourcesDb.close();
        cursor.close();
        return photoShapes;
    }
}
