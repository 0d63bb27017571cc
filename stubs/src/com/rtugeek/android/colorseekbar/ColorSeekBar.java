// Stand-in for ColorSeekBar's com.rtugeek.android.colorseekbar.ColorSeekBar (1.7.x API): a colour
// bar whose position (0..100) picks a colour along black, red, yellow, green, cyan, blue, magenta
// and white. It keeps its position and tells its listener of every change, from code
// (setColorBarPosition) or from a touch. There is no alpha bar: the alpha position is always 0
// and the colour is opaque.
package com.rtugeek.android.colorseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorSeekBar extends View {

    public interface OnColorChangeListener {
        void onColorChangeListener(int colorBarPosition, int alphaBarPosition, int color);
    }

    private static final int MAX_POSITION = 100;
    private static final int[] COLORS = {
            Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.WHITE
    };

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();
    private final float density;
    private int position;
    private OnColorChangeListener listener;

    public ColorSeekBar(Context context, AttributeSet attrs) {
        // Reads no custom attributes such as colour seeds or bar height from attrs, unlike the
        // library's view, which styles itself from them.
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    public void setColorBarPosition(int value) {
        value = Math.max(0, Math.min(MAX_POSITION, value));
        if (value == position) {
            return;
        }
        position = value;
        if (listener != null) {
            listener.onColorChangeListener(position, 0, colorAt(position));
        }
        invalidate();
    }

    public float getColorBarValue() {
        return position;
    }

    /** The colour at a position: linear between the two neighbouring colours of the list. */
    private static int colorAt(int pos) {
        float f = pos / (float) MAX_POSITION * (COLORS.length - 1);
        int i = Math.min((int) f, COLORS.length - 2);
        float t = f - i;
        int a = COLORS[i], b = COLORS[i + 1];
        return Color.rgb(
                Math.round(Color.red(a) + (Color.red(b) - Color.red(a)) * t),
                Math.round(Color.green(a) + (Color.green(b) - Color.green(a)) * t),
                Math.round(Color.blue(a) + (Color.blue(b) - Color.blue(a)) * t));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize((int) (32 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float cy = h / 2f, half = 3 * density;
        bar.set(getPaddingLeft() + 10 * density, cy - half, w - getPaddingRight() - 10 * density, cy + half);
        barPaint.setShader(new LinearGradient(bar.left, 0, bar.right, 0, COLORS, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(bar, bar.height() / 2, bar.height() / 2, barPaint);
        float x = bar.left + bar.width() * position / MAX_POSITION;
        thumbPaint.setColor(colorAt(position));
        canvas.drawCircle(x, bar.centerY(), 9 * density, thumbPaint);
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
                // fall through
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (bar.width() > 0) {
                    setColorBarPosition(Math.round((event.getX() - bar.left) / bar.width() * MAX_POSITION));
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
