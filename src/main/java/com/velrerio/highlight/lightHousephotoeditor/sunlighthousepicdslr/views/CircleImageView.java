/*
 * Draws the ImageView's normal content into an offscreen layer and clips it to the largest centred
 * circle, then strokes a ring whose colour setBorderColor sets.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that shows its picture cut to a circle, with a coloured ring around it (the
 * effect thumbnails mark the chosen one by its ring colour).
 */
public class CircleImageView extends AppCompatImageView {

    /**
     * With DST_IN, an opaque fill keeps the layer's pixels inside the circle and clears the rest.
     */
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        // Transparent until setBorderColor is called, so no ring shows by default.
        borderPaint.setColor(Color.TRANSPARENT);
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        // The picture is drawn into a layer and everything outside the circle is then cut away.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.onDraw(canvas);
        canvas.drawCircle(cx, cy, radius, maskPaint);
        canvas.restoreToCount(layer);
        // The stroke is centred on the path, so pulling the radius in by half the stroke width
        // keeps the ring inside the view. Example: density 2 gives a 4 px stroke, which in a
        // 100x100 view spans radius 46 to 50.
        canvas.drawCircle(cx, cy, radius - borderPaint.getStrokeWidth() / 2, borderPaint);
    }
}
