/*
 * Maps each pixel's red, green and blue through per-channel lookup tables into a new ARGB_8888
 * bitmap while keeping alpha, and recycles the input once the new bitmap exists.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util;

import android.graphics.Bitmap;

public class CurveFilter {
    /**
     * Rows 0, 1 and 2 serve red, green and blue, each indexed by a 0..255 value; an entry above
     * 255 would spill into the next channel's bits.
     */
    private int[][] curveTables;

    public final Bitmap applyCurves(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[(width * height)];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int index = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = pixels[index];
                int[][] tables = this.curveTables;
                if (tables != null) {
                    int blue = tables[2][pixel & 255];
                    int alphaRed = (pixel & -16777216) | (tables[0][(pixel >> 16) & 255] << 16);
                    pixel = (tables[1][(pixel >> 8) & 255] << 8) | alphaRed | blue;
                }
                pixels[index] = pixel;
                index++;
            }
        }
        // Once the tables are cleared, a later call on this instance copies pixels unchanged.
        this.curveTables = null;
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            // If no bitmap could be made, the input comes back unrecycled; otherwise callers must
            // stop using the input after this call.
            return bitmap;
        }
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        bitmap.recycle();
        System.gc();
        return result;
    }
}
