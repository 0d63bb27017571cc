/*
 * Snapshots the layout by drawing it into a fresh bitmap.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that can render what it shows (itself and its children) into a bitmap.
 */
public class CustomRelativeLayout extends RelativeLayout {

    public CustomRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Draws the layout at its laid-out size into a new ARGB bitmap.
     */
    public Bitmap getContent() {
        // Width and height are zero before the first layout, and a zero-size bitmap cannot be
        // created, so this needs a laid-out view.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        // draw includes the background, the children and their current transforms, as they are on
        // screen.
        draw(new Canvas(bitmap));
        return bitmap;
    }
}
