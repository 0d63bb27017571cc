/*
 * Lays a string out as centred lines with StaticLayout and uses the layout's size plus padding as
 * the sticker's box. Changes that alter the text's measure (text, typeface) lay it out again at
 * once, while colour, opacity and shadow only change the paint and show at the next draw.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 * A text sticker: its lines over a background drawable stretched to the text's box. The box
 * follows the text (resizeText); colour, opacity, typeface and shadow are the text's.
 */
public class TextSticker extends Sticker {

    private final TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private final int padding;
    private String text = "";
    private Drawable drawable;
    private int textColor = Color.BLACK;
    private int textAlpha = 255;
    private StaticLayout layout;

    public TextSticker(Context context) {
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, context.getResources().getDisplayMetrics()));
        // A quarter of the text size on each side, e.g. 24 sp at a scale of 2 gives 48 px text and
        // 12 px padding; it is fixed at construction.
        padding = (int) (textPaint.getTextSize() / 4);
        // Builds the first layout, so getWidth and getHeight work before any text is set.
        resizeText();
    }

    public void setText(String text) {
        this.text = text;
        resizeText();
    }

    public String getText() {
        return text;
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        resizeText();
    }

    public Typeface getTypeface() {
        return textPaint.getTypeface();
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextAlpha(int alpha) {
        textAlpha = alpha;
    }

    public int getTextAlpha() {
        return textAlpha;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    public void setShadowLayer(float radius, float dx, float dy, int color) {
        textPaint.setShadowLayer(radius, dx, dy, color);
    }

    /**
     * Lays the text out again, so the sticker's box fits its longest line and all its lines.
     */
    public void resizeText() {
        float widest = 1;
        // A split limit of -1 keeps empty lines, and widths start at 1, so empty text still gives
        // a 1 px wide layout.
        for (String line : text.split("\n", -1)) widest = Math.max(widest, textPaint.measureText(line));
        // The layout width is the widest line rounded up, so lines are not wrapped further and
        // ALIGN_CENTER centres shorter lines under the widest.
        layout = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, (int) Math.ceil(widest))
                .setAlignment(Layout.Alignment.ALIGN_CENTER).build();
    }

    @Override
    int getWidth() {
        return layout.getWidth() + 2 * padding;
    }

    @Override
    int getHeight() {
        return layout.getHeight() + 2 * padding;
    }

    @Override
    void draw(Canvas canvas) {
        if (drawable != null) {
            drawable.setBounds(0, 0, getWidth(), getHeight());
            drawable.draw(canvas);
        }
        textPaint.setColor(textColor);
        // Combines the colour's own alpha with the sticker's, e.g. 255 and 128 give 128, while 128
        // and 128 give 64.
        textPaint.setAlpha(Color.alpha(textColor) * textAlpha / 255);
        canvas.save();
        // Shifts the text by the padding so it sits inside the background, which covers the full
        // box.
        canvas.translate(padding, padding);
        layout.draw(canvas);
        canvas.restore();
    }
}
