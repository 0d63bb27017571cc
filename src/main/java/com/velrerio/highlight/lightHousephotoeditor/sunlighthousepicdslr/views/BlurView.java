/*
 * Composites four bitmaps in render, which both onDraw and getResultBitmap call, so the saved
 * picture matches the screen pixel for pixel at the photo's size. Touch input only changes
 * photoMatrix: the scale detector adds scales around the pinch focus, onTouchEvent adds moves of
 * the fingers' mean point, and each change is followed by invalidate. setImages replaces the
 * pictures and asks for a new layout, while updateShape changes only the mask and frame and
 * redraws.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Shows a photo sharp inside a shape, over a background copy of the same photo (blurred by the
 * caller, or drawn through the given paint, e.g. one that greys it). The shape is an alpha mask;
 * its frame picture is drawn on top of it. Both are fitted, centred, into the photo's size, which
 * is the view's size and the size of the result. The photo inside the shape follows the fingers:
 * a drag moves it, a pinch scales it (the background stays).
 */
public class BlurView extends View {

    /**
     * Its size sets the measured size and the area render draws; while it is null nothing is drawn
     * and touches go to the default handling.
     */
    private Bitmap photo;
    private Bitmap alphaMask;
    private Bitmap overlay;
    private Bitmap background;
    /**
     * May be null, and then the background is drawn with the default paint.
     */
    private Paint backgroundPaint;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint photoPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Holds every drag and pinch so far; setImages does not reset it, so a new photo keeps the
     * previous placement.
     */
    private final Matrix photoMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    /**
     * The fingers' mean point from the previous event, the reference for the next drag step.
     */
    private float lastX;
    private float lastY;

    public BlurView(Context context) {
        super(context);
        // SRC_IN keeps photo pixels only where the layer already holds mask alpha, scaled by that
        // alpha.
        photoPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // postScale around the focus applies on top of what the matrix already holds, so
                // the spot under the fingers stays put; factors multiply from event to event.
                photoMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                invalidate();
                return true;
            }
        });
    }

    /**
     * @param backgroundPaint paint the background is drawn with; null draws it as it is
     */
    public void setImages(Bitmap photo, Bitmap alphaMask, Bitmap overlay, Bitmap background, Paint backgroundPaint) {
        this.photo = photo;
        this.background = background;
        this.backgroundPaint = backgroundPaint;
        updateShape(alphaMask, overlay);
        requestLayout();
    }

    /**
     * Swaps the shape (mask and frame), keeping the photo and background.
     */
    public void updateShape(Bitmap alphaMask, Bitmap overlay) {
        this.alphaMask = alphaMask;
        this.overlay = overlay;
        invalidate();
    }

    /**
     * The picture as shown, at the photo's size; null before any photo is set.
     */
    public Bitmap getResultBitmap() {
        if (photo == null) return null;
        Bitmap result = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
        render(new Canvas(result));
        return result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (photo == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // Asks for the photo's size within the parent's limits. render always draws at the
            // photo's size, so a smaller view cuts off the right and bottom.
            setMeasuredDimension(resolveSize(photo.getWidth(), widthMeasureSpec), resolveSize(photo.getHeight(), heightMeasureSpec));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (photo == null) return super.onTouchEvent(event);
        // The detector sees every event first, so a pinch both scales and, through the mean point,
        // moves the photo.
        scaleDetector.onTouchEvent(event);
        // The photo moves with the mean point of the fingers that stay down.
        int action = event.getActionMasked();
        // On ACTION_POINTER_UP the lifting finger is still in the event, so it is left out and the
        // stored point belongs to the fingers that stay. Example: fingers at x 100 and 300 and the
        // second lifts: lastX becomes 100, so moving the first finger to 110 moves the photo by 10
        // instead of -90.
        int lifted = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float x = 0;
        float y = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i == lifted) continue;
            x += event.getX(i);
            y += event.getY(i);
            count++;
        }
        x /= count;
        y /= count;
        // Only moves change the photo; down and pointer-down events just reset the reference
        // point, so adding a finger does not make the photo jump.
        if (action == MotionEvent.ACTION_MOVE) {
            photoMatrix.postTranslate(x - lastX, y - lastY);
            invalidate();
        }
        lastX = x;
        lastY = y;
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (photo != null) render(canvas);
    }

    private void render(Canvas canvas) {
        int width = photo.getWidth();
        int height = photo.getHeight();
        // The background is stretched to the photo's size whatever its own size.
        if (background != null) canvas.drawBitmap(background, null, new Rect(0, 0, width, height), backgroundPaint);
        // Without a mask only the background is shown; the overlay is skipped too.
        if (alphaMask == null) return;
        // The mask is drawn into a layer and the photo kept only where the mask is.
        int layer = canvas.saveLayer(0, 0, width, height, null);
        canvas.drawBitmap(alphaMask, fit(alphaMask, width, height), bitmapPaint);
        canvas.drawBitmap(photo, photoMatrix, photoPaint);
        // Restoring the layer composites the masked photo onto the background.
        canvas.restoreToCount(layer);
        // The frame is drawn last and unmasked, so it covers both photo and background.
        if (overlay != null) canvas.drawBitmap(overlay, fit(overlay, width, height), bitmapPaint);
    }

    private static Matrix fit(Bitmap bitmap, int width, int height) {
        // Example: a 100x50 mask in 400x400 gives scale min(4, 8) = 4, so 400x200, moved down by
        // (400 - 200) / 2 = 100 to centre it.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - bitmap.getWidth() * scale) / 2, (height - bitmap.getHeight() * scale) / 2);
        return matrix;
    }
}
