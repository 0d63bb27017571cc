/*
 * Callback contract for a paint pick; unlike the address-based pickers, it hands over bitmaps, so
 * the handler receives images already in memory.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.listeners;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * A paint was picked: from the paint strip (PaintAdapter2, fromGrid false) or downloaded from the
 * paint store (StickerGridFragment3, position 0, fromGrid true). bitmaps are the paint's images
 * that loaded.
 */
public interface ImageClickListener {
    void onImagesSelected(int position, ArrayList<Bitmap> bitmaps, boolean fromGrid);
}
