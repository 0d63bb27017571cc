// Stand-in for android-image-cropper's com.theartofdev.edmodo.cropper.CropImageView: shows a bitmap
// fitted into the view with a crop window over it and returns the part of the bitmap inside the
// window. The window is the largest centred rectangle of the aspect ratio when the ratio is fixed,
// or the whole image when it is free. It draws no guidelines.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

/**
 * Handles no touches, so the crop window cannot be moved or resized, unlike the library's view,
 * which lets the user drag its edges and corners.
 */
public class CropImageView extends View {

    public enum Guidelines {
        ON_TOUCH, ON
    }

    /** The outcome of a crop: the URI of the cropped image. */
    public static class CropResult {
        private final Uri uri;

        CropResult(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** The crop window, in bitmap pixels. */
    private final RectF crop = new RectF();
    /** The bitmap's place in the view, in view pixels. */
    private final RectF shown = new RectF();
    private Bitmap bitmap;
    private boolean fixedAspectRatio;
    private int aspectRatioX = 1, aspectRatioY = 1;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimPaint.setColor(0x99000000);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        resetCropWindow();
    }

    /** 0 clears the image; any other id shows that drawable resource. */
    public void setImageResource(int resId) {
        setImageBitmap(resId == 0 ? null : BitmapFactory.decodeResource(getResources(), resId));
    }

    public void setGuidelines(Guidelines guidelines) {
    }

    public void setFixedAspectRatio(boolean fixed) {
        fixedAspectRatio = fixed;
        resetCropWindow();
    }

    /** Sets the ratio of the crop window's width to its height and fixes it. */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        fixedAspectRatio = true;
        resetCropWindow();
    }

    /** The part of the bitmap inside the crop window, or null when there is no bitmap. */
    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        Rect r = new Rect();
        crop.round(r);
        return Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
    }

    private void resetCropWindow() {
        if (bitmap == null) {
            crop.setEmpty();
        } else {
            float w = bitmap.getWidth(), h = bitmap.getHeight();
            if (fixedAspectRatio) {
                float ratio = aspectRatioX / (float) aspectRatioY;
                if (w / h > ratio) {
                    w = h * ratio;
                } else {
                    h = w / ratio;
                }
            }
            // The window starts flush with the image edges, unlike the library, which by default
            // insets its first window from them.
            float left = (bitmap.getWidth() - w) / 2f, top = (bitmap.getHeight() - h) / 2f;
            crop.set(left, top, left + w, top + h);
        }
        invalidate();
    }

    private float scale() {
        return bitmap == null ? 1f : shown.width() / bitmap.getWidth();
    }

    private void updateShownRect() {
        float vw = getWidth() - getPaddingLeft() - getPaddingRight();
        float vh = getHeight() - getPaddingTop() - getPaddingBottom();
        if (bitmap == null || vw <= 0 || vh <= 0) {
            shown.setEmpty();
            return;
        }
        float s = Math.min(vw / bitmap.getWidth(), vh / bitmap.getHeight());
        float dw = bitmap.getWidth() * s, dh = bitmap.getHeight() * s;
        float left = getPaddingLeft() + (vw - dw) / 2f, top = getPaddingTop() + (vh - dh) / 2f;
        shown.set(left, top, left + dw, top + dh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        updateShownRect();
        if (bitmap == null || shown.isEmpty()) {
            return;
        }
        canvas.drawBitmap(bitmap, null, shown, bitmapPaint);
        float s = scale();
        RectF c = new RectF(shown.left + crop.left * s, shown.top + crop.top * s,
                shown.left + crop.right * s, shown.top + crop.bottom * s);
        canvas.drawRect(shown.left, shown.top, shown.right, c.top, dimPaint);
        canvas.drawRect(shown.left, c.bottom, shown.right, shown.bottom, dimPaint);
        canvas.drawRect(shown.left, c.top, c.left, c.bottom, dimPaint);
        canvas.drawRect(c.right, c.top, shown.right, c.bottom, dimPaint);
        canvas.drawRect(c, borderPaint);
    }
}
