/*
 * Keeps everything the user paints in an off-screen bitmap the size of the view, and draws that
 * bitmap on each frame. Touch events write into the bitmap through its canvas. PAINT mode places
 * scaled images from a list in rotation, spaced by a distance taken from the brush size. ERASE
 * mode draws round strokes that clear pixels, with a width read from a seek bar held statically by
 * ImageEditingActivity. The layer exists only after the first positive size, and nothing is
 * stamped until setBitmap has supplied pictures.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.ImageEditingActivity;

import java.util.ArrayList;

/**
 * The editor's paint layer. In PAINT mode a finger lays the chosen paint pictures along its way,
 * one after another in turn, each the brush size across; in ERASE mode it wipes the layer as wide
 * as the eraser's size bar says. In FALSE mode touches pass through to the views below.
 */
public class PaintView extends View {

    /**
     * In FALSE, onTouchEvent returns false, so this view does not consume touches.
     */
    public enum Mode {FALSE, PAINT, ERASE}

    /**
     * Read on every touch event, so a change takes effect from the next event, even in the middle
     * of a stroke.
     */
    public Mode mode = Mode.FALSE;

    private static final int DEFAULT_ERASE_SIZE = 25;

    /**
     * Holds all strokes; it is created in onSizeChanged and stays null until the view first gets a
     * positive size.
     */
    private Bitmap layer;
    private Canvas layerCanvas;
    private ArrayList<Bitmap> paintBitmaps = new ArrayList<>();
    /**
     * Grows by one per stamp and is taken modulo the list size, so with three pictures the stamps
     * use 0, 1, 2, 0, and so on.
     */
    private int nextBitmap;
    // The paint pictures' size in steps of 4 dp (a larger value gives a larger picture).
    private int brushSize = 10;
    /**
     * Where the last stamp or erase segment ended, in view pixels; erase segments start here and
     * stamp spacing is measured from here.
     */
    private float lastX, lastY;
    private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // CLEAR makes the pixels under the stroke fully transparent, so erasing removes paint from
        // the layer instead of drawing over it; round caps and joins keep the trail smooth between
        // move events.
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    /**
     * The paint pictures to draw with, used in turn.
     */
    public void setBitmap(ArrayList<Bitmap> bitmaps) {
        // Copying the list means later changes to the caller's list do not change the pictures;
        // restarting at 0 makes the next stamp use the first picture.
        paintBitmaps = new ArrayList<>(bitmaps);
        nextBitmap = 0;
    }

    public void setPenBrushSize(int size) {
        brushSize = size;
    }

    /**
     * Wipes everything painted so far.
     */
    public void clear() {
        // Before the first layout there is no layer, so there is nothing to wipe.
        if (layer != null) layer.eraseColor(Color.TRANSPARENT);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero or negative size would make createBitmap throw, so the existing layer is kept
        // unchanged.
        if (w <= 0 || h <= 0) return;
        Bitmap old = layer;
        layer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        layerCanvas = new Canvas(layer);
        // Copies the old paint at the top-left: growing keeps all of it, and shrinking cuts off
        // whatever falls outside the new size.
        if (old != null) layerCanvas.drawBitmap(old, 0, 0, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (layer != null) canvas.drawBitmap(layer, 0, 0, null);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the event go to the views below; this also happens before layout,
        // when there is no layer to draw on.
        if (mode == Mode.FALSE || layer == null) return false;
        float x = event.getX(), y = event.getY();
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            lastX = x;
            lastY = y;
            // Stamps at the touch point, so a tap alone leaves one picture.
            if (mode == Mode.PAINT) stamp(x, y);
        }
        // On ACTION_DOWN the segment has zero length, because lastX and lastY were just set to the
        // touch point. The width is the bar's progress times the density, so 25 at density 2 gives
        // 50 px.
        if (mode == Mode.ERASE && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE)) {
            erasePaint.setStrokeWidth(eraseSize() * getResources().getDisplayMetrics().density);
            layerCanvas.drawLine(lastX, lastY, x, y, erasePaint);
            lastX = x;
            lastY = y;
        } else if (action == MotionEvent.ACTION_MOVE && Math.hypot(x - lastX, y - lastY) >= stampSize()) {
            // A new picture once the finger has gone one picture's width from the last.
            stamp(x, y);
            // Spacing is measured from the last stamp, not the last event: with brushSize 10 at
            // density 2 the step is 80 px, so small moves add up until the finger is 80 px away.
            lastX = x;
            lastY = y;
        }
        // Up and cancel events change no state here. Returning true for ACTION_DOWN is what makes
        // the view receive the rest of the gesture.
        invalidate();
        return true;
    }

    private float stampSize() {
        // Converts brushSize steps of 4 dp to pixels: 10 at density 2 gives 80 px. The same value
        // sets both the picture size and the spacing between stamps.
        return brushSize * 4 * getResources().getDisplayMetrics().density;
    }

    /**
     * Draws the next paint picture centred on (x, y), its longer side the brush size.
     */
    private void stamp(float x, float y) {
        // With no pictures set, painting leaves nothing on the layer.
        if (paintBitmaps.isEmpty()) return;
        Bitmap bitmap = paintBitmaps.get(nextBitmap++ % paintBitmaps.size());
        // Fits the longer side to stampSize and keeps the aspect ratio. A 200×100 picture with
        // stampSize 80 gets scale 0.4, so it fills an 80×40 rect from (x−40, y−20) to (x+40,
        // y+20).
        float scale = stampSize() / Math.max(bitmap.getWidth(), bitmap.getHeight());
        float halfW = bitmap.getWidth() * scale / 2, halfH = bitmap.getHeight() * scale / 2;
        layerCanvas.drawBitmap(bitmap, null, new RectF(x - halfW, y - halfH, x + halfW, y + halfH), bitmapPaint);
    }

    /**
     * The eraser's width in dp, from the editor's eraser size bar (ImageEditingActivity.eraseSizeSeekBar).
     */
    private int eraseSize() {
        View bar = ImageEditingActivity.eraseSizeSeekBar;
        // instanceof is also false for null, so when there is no bar the eraser is 25 dp wide.
        return bar instanceof SeekBar ? ((SeekBar) bar).getProgress() : DEFAULT_ERASE_SIZE;
    }
}
