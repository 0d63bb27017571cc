package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util;

import android.graphics.Bitmap;
import android.graphics.Color;

class ThresholdFilter {
    /**
     * Default cutoff on the 0..255 brightness scale.
     */
    private int threshold = 104;

    ThresholdFilter() {
    }

    // Pixels whose weighted brightness exceeds the threshold become white, all others black.
    final Bitmap applyThreshold(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int pixelCount = width * height;
        int[] pixels = new int[pixelCount];
        Bitmap result;
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int index = (y * width) + x;
                int color = pixels[index];
                // The weights sum to 77 + 151 + 28 = 256, so shifting right by 8 gives 0..255. For
                // white 0xFFFFFF, 255 * 256 = 65280 and 65280 >> 8 = 255. Red (bits 16 to 23) is
                // weighted 77 and blue (the low byte) 28.
                int luma = (color & 255) * 28;
                luma += (((color & 16711680) >> 16) * 77) + (((color & 0xff00) >> 8) * 151);
                if (luma >> 8 > this.threshold) {
                    color = 255;
                } else {
                    color = 0;
                }
                // Alpha is dropped; Color.rgb always yields an opaque pixel.
                pixels[index] = Color.rgb(color, color, color);
            }
        }
        result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        System.gc();
        return result;
    }

    /**
     * No range check: 255 or above turns every pixel black, and a negative value turns every pixel
     * white.
     */
    final void setThreshold(int threshold) {
        this.threshold = threshold;
    }
}
