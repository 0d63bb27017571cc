/*
 * Wraps one Drawable as a sticker whose box is the drawable's intrinsic size, and draws it
 * stretched over that box.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.sticker;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * A picture sticker, at the drawable's own size.
 */
public class DrawableSticker extends Sticker {

    private final Drawable drawable;

    public DrawableSticker(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    int getWidth() {
        // A drawable without an intrinsic size reports -1; the floor of 1 keeps the box non-empty
        // and keeps StickerView's scale sums from dividing by zero.
        return Math.max(1, drawable.getIntrinsicWidth());
    }

    @Override
    int getHeight() {
        return Math.max(1, drawable.getIntrinsicHeight());
    }

    @Override
    void draw(Canvas canvas) {
        drawable.setBounds(0, 0, getWidth(), getHeight());
        drawable.draw(canvas);
    }
}
