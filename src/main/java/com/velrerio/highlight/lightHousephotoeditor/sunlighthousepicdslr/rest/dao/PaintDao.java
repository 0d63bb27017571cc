/*
 * Persists paint entries in the paints table, each with an id, a thumbnail image and one string
 * holding several images. savePaint stores that string exactly as given. loadPaints splits it on
 * commas back into a list, so callers must pass the images already joined with commas. Each method
 * opens and closes its own database handle.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.ResourcesDbHelper;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.BorderService.FrameItem;

import java.util.ArrayList;
import java.util.Arrays;

public class PaintDao {
    /**
     * paintImages is written unchanged. An image name that itself contains a comma would come back
     * from loadPaints as two entries.
     */
    public void savePaint(Context context, int paintId, String paintImage, String paintImages) {
        SQLiteDatabase resourcesDb = new ResourcesDbHelper(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("paint_id", paintId);
        values.put("paint_image", paintImage);
        values.put("paint_images", paintImages);
        resourcesDb.insert("paints", null, values);
        resourcesDb.close();
    }

    public ArrayList<FrameItem> loadPaints(Context context) {
        ArrayList<FrameItem> paints = new ArrayList();
        SQLiteDatabase resourcesDb = new ResourcesDbHelper(context).getWritableDatabase();
        Cursor cursor = resourcesDb.rawQuery("SELECT  * FROM paints", null);
        if (cursor.moveToFirst()) {
            do {
                FrameItem item = new FrameItem();
                item.setId(cursor.getInt(cursor.getColumnIndex("id")));
                item.setPaintId(cursor.getInt(cursor.getColumnIndex("paint_id")));
                // The single thumbnail goes to setThumb, apart from the image list built below.
                item.setThumb(cursor.getString(cursor.getColumnIndex("paint_image")));
                // paint_images is stored as a comma-separated list
                String joinedImages = cursor.getString(cursor.getColumnIndex("paint_images"));
                // split drops trailing empty strings, so "a.png,b.png," gives two entries, while a
                // stored empty string gives one empty entry.
                ArrayList<String> paintImages = new ArrayList();
                paintImages.addAll(Arrays.asList(joinedImages.split(",")));
                item.setImages(paintImages);
                paints.add(item);
            } while (cursor.moveToNext());
        }
        resourcesDb.close();
        cursor.close();
        return paints;
    }
}
