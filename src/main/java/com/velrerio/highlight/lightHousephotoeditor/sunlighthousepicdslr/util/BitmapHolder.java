/*
 * Two static bitmap slots shared across the app, null until assigned.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util;

import android.graphics.Bitmap;

public class BitmapHolder {
    public static Bitmap cachedBitmap = null;
    public static Bitmap tempBitmap = null;
}
