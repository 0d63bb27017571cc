/*
 * Stores sticker entries in the stickers table and reads them back as StickerCategoryItem objects.
 * saveSticker inserts a sticker id and an image string. loadStickers turns each row into an item
 * holding only those two values. Every call opens and closes its own database from
 * ResourcesDbHelper.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.ResourcesDbHelper;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.CategoryService.StickerCategory.StickerCategoryItem;

import java.util.ArrayList;

public class StickerDao {
    /**
     * Each call adds a row, even if a row with the same sticker_id already exists.
     */
    public void saveSticker(Context context, int stickerId, String stickerImage) {
        SQLiteDatabase resourcesDb = new ResourcesDbHelper(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("sticker_id", stickerId);
        values.put("sticker_image", stickerImage);
        resourcesDb.insert("stickers", null, values);
        resourcesDb.close();
    }

    public ArrayList<StickerCategoryItem> loadStickers(Context context) {
        ArrayList<StickerCategoryItem> stickers = new ArrayList();
        SQLiteDatabase resourcesDb = new ResourcesDbHelper(context).getWritableDatabase();
        Cursor cursor = resourcesDb.rawQuery("SELECT  * FROM stickers", null);
        // An empty table makes moveToFirst return false, so an empty list comes back.
        if (cursor.moveToFirst()) {
            do {
                StickerCategoryItem item = new StickerCategoryItem();
                // both the row id and sticker_id go through the same setter; sticker_id ends up set
                item.setStickerId(cursor.getInt(cursor.getColumnIndex("id")));
                item.setStickerId(cursor.getInt(cursor.getColumnIndex("sticker_id")));
                item.setImage(cursor.getString(cursor.getColumnIndex("sticker_image")));
                // Each item here holds only a sticker id and an image, so two rows saved with the
                // same values load as items that cannot be told apart.
                stickers.add(item);
            } while (cursor.moveToNext());
        }
        resourcesDb.close();
        cursor.close();
        return stickers;
    }
}
