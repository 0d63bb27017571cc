/*
 * Turns a bitmap into a pencil-sketch style grayscale image. It inverts a luminance copy, takes
 * the darkest value over a small window for each pixel, then colour-dodges a plain luminance copy
 * onto that result and writes it into a new ARGB_8888 bitmap; the input is left unrecycled.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util;

import android.graphics.Bitmap;
import android.graphics.Color;

public class SketchFilter {
    /**
     * How many columns the window reaches to the left of each pixel; 0 uses only the pixel's own
     * column, and a negative value leaves the window empty, so that pixel stays white.
     */
    private int radius = 2;

    private static void toGrayscale(int[] pixels, int width, int height) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int index = (y * width) + x;
                // The weights 28, 151 and 77 sum to 256, so white maps to 255; pure red gives
                // 255*28>>8 = 27.
                int gray = ((Color.red(pixels[index]) * 28) + (Color.green(pixels[index]) * 151) + (Color.blue(pixels[index]) * 77)) >> 8;
                pixels[index] = Color.rgb(gray, gray, gray);
            }
        }
    }

    public final Bitmap createSketch(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[(width * height)];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Inverted grayscale
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int index = (y * width) + x;
                int inverted = 255 - (((Color.red(pixels[index]) * 28) + (Color.green(pixels[index]) * 151) + (Color.blue(pixels[index]) * 77)) >> 8);
                pixels[index] = Color.rgb(inverted, inverted, inverted);
            }
        }
        int[] blurred = new int[(width * height)];
        int radius = this.radius;
        // Combine each pixel with its left-hand neighbours in the rows above and below
        int index = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Opaque white to start, and opaque blends take channel minimums, so each output is
                // the darkest pixel in the window.
                int color = Color.WHITE;
                // With radius 2 the window holds up to three rows by three columns; rows and
                // columns off the image are skipped, so edge pixels use smaller windows.
                for (int dy = -1; dy <= 1; dy++) {
                    int row = y + dy;
                    if (row >= 0 && row < height) {
                        int rowOffset = row * width;
                        for (int dx = -radius; dx <= 0; dx++) {
                            int column = x + dx;
                            if (column >= 0 && column < width) {
                                color = ColorBlender.blendColors(color, pixels[column + rowOffset]);
                            }
                        }
                    }
                }
                blurred[index] = color;
                index++;
            }
        }
        // pixels is read again from the input because the first pass overwrote it with inverted
        // values.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        toGrayscale(pixels, width, height);
        ColorBlender.applyDodgeBlend(pixels, blurred, width, height);
        Bitmap sketch = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        sketch.setPixels(blurred, 0, width, 0, 0, width, height);
        System.gc();
        return sketch;
    }

    public final void setRadius(int radius) {
        this.radius = radius;
    }
}
