/*
 * Keeps two copies of the picture: original, never changed, and bitmap, the one drawn and edited.
 * A touch builds a Stroke that takes the brush settings at ACTION_DOWN. Brush modes edit bitmap
 * point by point as the finger moves, while the lasso only collects points and cuts on release.
 * Finished strokes go into strokes, with applied counting how many are in effect: undo rebuilds
 * bitmap from original by replaying the earlier ones, and redo replays the next one. The picture
 * is drawn at (0, 0) without scaling, so touch coordinates are bitmap pixel coordinates.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The cut-out canvas. It shows an editable copy of the picture it is given, at its own pixel size,
 * and each finger stroke edits that copy by the current mode: 0 none (touches pass on, for
 * zooming the parent), 1 erase under the brush, 2 erase under the brush the pixels whose colour is
 * within the threshold of the colour first touched, 3 lasso (on release, keeps what is inside or
 * outside the drawn outline), 4 restore the original pixels under the brush. The brush is a circle
 * or a square of the given radius, drawn offset pixels below the finger (above when negative).
 * Every stroke is one undo step.
 */
public class CutView extends ImageView {

    /**
     * Read-only source for restoring pixels, for sampling the target colour and for rebuilding on
     * undo.
     */
    private Bitmap original;
    private Bitmap bitmap;
    /**
     * Every finished stroke in order; entries at applied and beyond are undone.
     */
    private final List<Stroke> strokes = new ArrayList<>();
    // Strokes before this index are applied; the ones after it can be redone.
    private int applied;
    /**
     * The stroke under the finger, null between strokes; it joins strokes only on release.
     */
    private Stroke current;

    /**
     * Off by default, so nothing is edited until setTouchEnabled(true).
     */
    private boolean touchEnabled;
    private int mode;
    private boolean cutInside = true;
    /**
     * Added to every touch y, in pixels.
     */
    private int offset;
    /**
     * The circle's radius, or half the square's side, in bitmap pixels.
     */
    private int radius = 20;
    /**
     * The largest per-channel difference that mode 2 still treats as the target colour.
     */
    private int threshold = 30;
    private boolean brushCircle = true;

    /**
     * Red 3 px outline for the brush preview and the lasso path; it is drawn only on the view's
     * canvas, never into bitmap.
     */
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CutView(Context context) {
        super(context);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(3);
        outlinePaint.setColor(Color.RED);
    }

    /**
     * One edit, kept so it can be replayed onto the original when earlier edits are undone.
     */
    private static class Stroke {
        int mode;
        int radius;
        int threshold;
        /**
         * Sampled once at ACTION_DOWN, so the whole stroke erases towards one colour.
         */
        int targetColor;
        boolean circle;
        boolean inside;
        /**
         * Points in bitmap coordinates with the offset already added; replay needs them in order.
         */
        final List<float[]> points = new ArrayList<>();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // The source is copied rather than kept, so later changes to it do not reach the view;
        // original is immutable, and bitmap is mutable for setPixel and Canvas.
        original = bm.copy(Bitmap.Config.ARGB_8888, false);
        bitmap = bm.copy(Bitmap.Config.ARGB_8888, true);
        // The old strokes belong to the previous picture, so the history starts over.
        strokes.clear();
        applied = 0;
        requestLayout();
        invalidate();
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    public void setMODE(int mode) {
        this.mode = mode;
    }

    public void setCutInside(boolean cutInside) {
        this.cutInside = cutInside;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public boolean isBrushCircle() {
        return brushCircle;
    }

    public void setBrushCircle(boolean brushCircle) {
        this.brushCircle = brushCircle;
    }

    /**
     * A copy of the edited picture, with the cut-away parts transparent.
     */
    public Bitmap getFinalBitmap() {
        // A copy, so later strokes do not change what the caller holds.
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    public void undo() {
        if (applied == 0) return;
        applied--;
        // Strokes have no inverse, so the picture is rebuilt from original and the first applied
        // strokes are replayed; example: with 3 applied, undo replays strokes 0 and 1. The undone
        // stroke stays in the list for redo.
        bitmap = original.copy(Bitmap.Config.ARGB_8888, true);
        for (int i = 0; i < applied; i++) replay(strokes.get(i));
        invalidate();
    }

    public void redo() {
        if (applied == strokes.size()) return;
        // bitmap already holds every stroke before applied, so replaying just the next one is
        // enough.
        replay(strokes.get(applied++));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (bitmap == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // Measured at the picture's pixel size, so view and bitmap coordinates line up.
            setMeasuredDimension(resolveSize(bitmap.getWidth(), widthMeasureSpec), resolveSize(bitmap.getHeight(), heightMeasureSpec));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) return;
        canvas.drawBitmap(bitmap, 0, 0, null);
        if (current == null) return;
        // A current stroke always has at least its ACTION_DOWN point.
        float[] last = current.points.get(current.points.size() - 1);
        // The lasso shows its path so far; the other modes show the brush shape at the last point.
        if (mode == 3) {
            canvas.drawPath(outline(current), outlinePaint);
        } else if (brushCircle) {
            canvas.drawCircle(last[0], last[1], radius, outlinePaint);
        } else {
            canvas.drawRect(last[0] - radius, last[1] - radius, last[0] + radius, last[1] + radius, outlinePaint);
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // With touches off (zoom mode) the event goes on to the parent's listener.
        if (!touchEnabled || mode == 0 || bitmap == null) return false;
        float x = event.getX();
        // Every stored point carries the offset, so the brush works that many pixels away from the
        // finger and replay does the same.
        float y = event.getY() + offset;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = new Stroke();
                current.mode = mode;
                current.radius = radius;
                current.threshold = threshold;
                current.circle = brushCircle;
                current.inside = cutInside;
                // Sampled from original, so the colour is the picture's own even where an earlier
                // stroke has already erased it; outside the picture it is transparent.
                current.targetColor = colorAt(x, y);
                addPoint(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) addPoint(x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (current == null) break;
                // The lasso edits bitmap only now, once its outline is complete.
                if (current.mode == 3) cutLasso(current);
                // A new stroke drops the undone ones, which can no longer be redone.
                strokes.subList(applied, strokes.size()).clear();
                strokes.add(current);
                // The new stroke is in effect, so redo has nothing left to do.
                applied = strokes.size();
                current = null;
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    private int colorAt(float x, float y) {
        int px = (int) x;
        int py = (int) y;
        // getPixel throws outside the bitmap, hence the bounds check; coordinates are truncated to
        // whole pixels.
        if (px < 0 || py < 0 || px >= original.getWidth() || py >= original.getHeight()) return Color.TRANSPARENT;
        return original.getPixel(px, py);
    }

    /**
     * Adds a point to the current stroke and applies the brush along the way from the last one, at
     * steps short enough to leave no gaps.
     */
    private void addPoint(float x, float y) {
        List<float[]> points = current.points;
        // The first point has nothing before it and gets a single print.
        float[] from = points.isEmpty() ? null : points.get(points.size() - 1);
        points.add(new float[]{x, y});
        // The lasso only collects points here.
        if (current.mode != 3) brushSegment(current, from, x, y);
    }

    private void brushSegment(Stroke stroke, float[] from, float x, float y) {
        if (from == null) {
            stamp(stroke, x, y);
            return;
        }
        float length = (float) Math.hypot(x - from[0], y - from[1]);
        // Prints are at most a third of the radius apart, and at least 1 px, so they overlap.
        // Example: radius 30 and a 25 px move give a step of 10 and ceil(2.5) = 3 prints, at one,
        // two and three thirds of the way. The start is not printed again, since the previous call
        // already printed it.
        int steps = Math.max(1, (int) Math.ceil(length / Math.max(1f, stroke.radius / 3f)));
        for (int i = 1; i <= steps; i++) {
            stamp(stroke, from[0] + (x - from[0]) * i / steps, from[1] + (y - from[1]) * i / steps);
        }
    }

    private void replay(Stroke stroke) {
        if (stroke.mode == 3) {
            cutLasso(stroke);
            return;
        }
        // Walks the points through the same brushSegment calls as live drawing, so the replayed
        // result matches.
        float[] from = null;
        for (float[] p : stroke.points) {
            brushSegment(stroke, from, p[0], p[1]);
            from = p;
        }
    }

    /**
     * One brush print at (x, y): erase, restore, or erase the pixels near the target colour.
     */
    private void stamp(Stroke stroke, float x, float y) {
        int strokeRadius = stroke.radius;
        if (stroke.mode == 2) {
            // The brush's bounding box, clipped to the bitmap; right and bottom are exclusive,
            // hence the + 1.
            int left = Math.max(0, (int) x - strokeRadius);
            int top = Math.max(0, (int) y - strokeRadius);
            int right = Math.min(bitmap.getWidth(), (int) x + strokeRadius + 1);
            int bottom = Math.min(bitmap.getHeight(), (int) y + strokeRadius + 1);
            for (int py = top; py < bottom; py++) {
                for (int px = left; px < right; px++) {
                    // The square brush uses the whole box; the circle skips pixels farther than
                    // the radius from the centre.
                    if (stroke.circle && Math.hypot(px - x, py - y) > strokeRadius) continue;
                    int color = bitmap.getPixel(px, py);
                    // Pixels that are already transparent are skipped; for the rest, the edited
                    // pixel, not the original one, is compared with the target.
                    if (Color.alpha(color) != 0 && near(color, stroke.targetColor, stroke.threshold)) bitmap.setPixel(px, py, Color.TRANSPARENT);
                }
            }
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (stroke.mode == 4) {
            // The shader maps original onto bitmap at the same coordinates, since both have the
            // same size, and SRC replaces each covered pixel, alpha included, with the original's.
            paint.setShader(new BitmapShader(original, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        } else {
            // CLEAR makes the covered pixels transparent; with anti-aliasing, the edge pixels are
            // only partly cleared.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
        Canvas canvas = new Canvas(bitmap);
        if (stroke.circle) {
            canvas.drawCircle(x, y, strokeRadius, paint);
        } else {
            canvas.drawRect(x - strokeRadius, y - strokeRadius, x + strokeRadius, y + strokeRadius, paint);
        }
    }

    private static boolean near(int color, int target, int threshold) {
        // Alpha is not compared. Example with threshold 30: target (200, 100, 50) and pixel (220,
        // 90, 75) differ by 20, 10 and 25, so the pixel counts as near.
        return Math.abs(Color.red(color) - Color.red(target)) <= threshold
                && Math.abs(Color.green(color) - Color.green(target)) <= threshold
                && Math.abs(Color.blue(color) - Color.blue(target)) <= threshold;
    }

    private static Path outline(Stroke stroke) {
        Path path = new Path();
        path.moveTo(stroke.points.get(0)[0], stroke.points.get(0)[1]);
        // The path is left open, so the live preview shows the outline as drawn; cutLasso closes
        // it.
        for (float[] p : stroke.points) path.lineTo(p[0], p[1]);
        return path;
    }

    /**
     * Closes the lasso and clears what lies outside it (keep inside) or inside it (keep outside).
     */
    private void cutLasso(Stroke stroke) {
        Path path = outline(stroke);
        path.close();
        // INVERSE_WINDING fills everything outside the loop, so clearing it keeps the inside;
        // WINDING clears the inside. A lasso of one point encloses nothing, so keeping the inside
        // then clears the whole picture.
        path.setFillType(stroke.inside ? Path.FillType.INVERSE_WINDING : Path.FillType.WINDING);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        new Canvas(bitmap).drawPath(path, paint);
    }
}
