/*
 * Stores overlay image entries in the overlays table and reads them back as OverlayItem objects.
 * saveOverlay inserts one row per call. loadOverlays walks all rows with a cursor and copies the
 * row id, overlay_id and overlay_image into each item. Each method opens and closes its own
 * connection, so the two share no state.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.ResourcesDbHelper;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.StickerResponse.OverlayGroup.OverlayItem;

import java.util.ArrayList;

public class OverlayDao {
    /**
     * These underscore column names must match the ones loadOverlays passes to getColumnIndex, or
     * the read side will not find them.
     */
    public void saveOverlay(Context context, int overlayId, String overlayImage) {
        SQLiteDatabase resourcesDb = new ResourcesDbHelper(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("overlay_id", overlayId);
        values.put("overlay_image", overlayImage);
        resourcesDb.insert("overlays", null, values);
        resourcesDb.close();
    }

    public ArrayList<OverlayItem> loadOverlays(Context context) {
        ArrayList<OverlayItem> overlays = new ArrayList();
        SQLiteDatabase resourcesDb = new ResourcesDbHelper(context).getWritableDatabase();
        Cursor cursor = resourcesDb.rawQuery("SELECT  * FROM overlays", null);
        // An empty table leaves moveToFirst false, and the method returns an empty list.
        if (cursor.moveToFirst()) {
            do {
                OverlayItem item = new OverlayItem();
                item.setId(cursor.getInt(cursor.getColumnIndex("id")));
                item.setOverlayId(cursor.getInt(cursor.getColumnIndex("overlay_id")));
                item.setImage(cursor.getString(cursor.getColumnIndex("overlay_image")));
                overlays.add(item);
            } while (cursor.moveToNext());
        }
        resourcesDb.close();
        cursor.close();
        return overlays;
    }
}
