/*
 * Base for items on the StickerView: subclasses supply the size and the drawing, and this class
 * keeps the placement matrix and maps between the sticker's box and view coordinates. StickerView
 * changes matrix directly, so corners, center and contains always reflect the latest gesture.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

/**
 * Something placed on the StickerView. It draws itself in its own box (0, 0, width, height); its
 * matrix places that box on the view (moved, scaled, turned). It also keeps the tint and opacity
 * chosen for it, so the editor's bars show them again when it is selected.
 */
public abstract class Sticker {

    /**
     * Final, so it is always changed in place and never replaced.
     */
    final Matrix matrix = new Matrix();
    private int colorPosition;
    private int opacity = 255;

    public abstract Drawable getDrawable();

    abstract int getWidth();

    abstract int getHeight();

    /**
     * Draws the sticker in its own box; the caller has applied its matrix.
     */
    abstract void draw(Canvas canvas);

    public int getColorPosition() {
        return colorPosition;
    }

    public void setColorPosition(int colorPosition) {
        this.colorPosition = colorPosition;
    }

    public int getOpacity() {
        return opacity;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    /**
     * The corners of the placed box on the view: top-left, top-right, bottom-right, bottom-left.
     */
    float[] corners() {
        // The points are x,y pairs, so after mapping, indexes 0-1 hold the top-left and 4-5 the
        // bottom-right that StickerView uses for its handles.
        float[] points = {0, 0, getWidth(), 0, getWidth(), getHeight(), 0, getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    float[] center() {
        float[] point = {getWidth() / 2f, getHeight() / 2f};
        matrix.mapPoints(point);
        return point;
    }

    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        // A matrix scaled to zero has no inverse, so such a sticker takes no touches.
        if (!matrix.invert(inverse)) return false;
        float[] point = {x, y};
        inverse.mapPoints(point);
        // Tests the point inside the sticker's own box, so a turned sticker is hit on its turned
        // outline, not on an upright bounding box.
        return point[0] >= 0 && point[1] >= 0 && point[0] <= getWidth() && point[1] <= getHeight();
    }
}
