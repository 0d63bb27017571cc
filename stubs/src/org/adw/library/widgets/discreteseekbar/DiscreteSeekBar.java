// Stand-in for discrete-seekbar's org.adw.library.widgets.discreteseekbar.DiscreteSeekBar: a small
// horizontal seek bar that keeps an integer progress between 0 and its max (100, or the framework
// attribute android:max given in the layout) and tells its listener of every change: from code
// (setProgress) with fromUser false, from a touch with fromUser true, bracketed by the start and
// stop tracking calls.
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class DiscreteSeekBar extends View {

    public interface OnProgressChangeListener {
        void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

        void onStartTrackingTouch(DiscreteSeekBar seekBar);

        void onStopTrackingTouch(DiscreteSeekBar seekBar);
    }

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final int max;
    private int progress;
    private OnProgressChangeListener listener;

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        // Reads the framework android:max and android:progress, unlike the library, which takes
        // its range and value from its own dsb_min, dsb_max and dsb_value attributes; the minimum
        // here is always 0.
        max = attrs == null ? 100 : Math.max(1, attrs.getAttributeIntValue(ANDROID_NS, "max", 100));
        progress = attrs == null ? 0 : clamp(attrs.getAttributeIntValue(ANDROID_NS, "progress", 0));
        trackPaint.setColor(Color.LTGRAY);
        trackPaint.setStrokeWidth(2 * density);
        progressPaint.setColor(Color.rgb(0xFF, 0x40, 0x81));
        progressPaint.setStrokeWidth(3 * density);
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    public void setProgress(int value) {
        setProgress(value, false);
    }

    public int getProgress() {
        return progress;
    }

    private void setProgress(int value, boolean fromUser) {
        value = clamp(value);
        if (value == progress) {
            return;
        }
        progress = value;
        if (listener != null) {
            listener.onProgressChanged(this, value, fromUser);
        }
        invalidate();
    }

    private int clamp(int value) {
        return Math.max(0, Math.min(max, value));
    }

    private float trackLeft() {
        return getPaddingLeft() + 8 * density;
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - 8 * density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize((int) (32 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = trackLeft(), right = trackRight(), y = getHeight() / 2f;
        float x = left + (right - left) * progress / max;
        canvas.drawLine(left, y, right, y, trackPaint);
        canvas.drawLine(left, y, x, y, progressPaint);
        canvas.drawCircle(x, y, 6 * density, progressPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                // No value indicator pops up while dragging, unlike the library's bar, which shows
                // the value in a floating bubble.
                trackTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                trackTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    trackTo(event.getX());
                }
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void trackTo(float x) {
        float left = trackLeft(), width = trackRight() - left;
        if (width <= 0) {
            return;
        }
        setProgress(Math.round((x - left) / width * max), true);
    }
}
