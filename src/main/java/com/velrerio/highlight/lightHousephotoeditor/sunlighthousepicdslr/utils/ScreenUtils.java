/*
 * Returns the pixel width and height from the display metrics of the context's resources, read
 * again on every call.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.utils;

import android.content.Context;

/**
 * Size of the display in pixels, read from the context's display metrics.
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
