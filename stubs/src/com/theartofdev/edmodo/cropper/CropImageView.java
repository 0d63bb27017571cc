// Stand-in for android-image-cropper's com.theartofdev.edmodo.cropper.CropImageView: shows a bitmap
// fitted into the view with a crop window over it and returns the part of the bitmap inside the
// window. The window starts as the largest centred rectangle of the aspect ratio when the ratio is
// fixed, or as the whole image when it is free; dragging inside moves it, dragging a corner resizes
// it (keeping the ratio when fixed). Guidelines (thirds) show always, never, or while touched.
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
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {

    public enum Guidelines {
        OFF, ON_TOUCH, ON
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

    private static final int DRAG_NONE = 0, DRAG_MOVE = 1, DRAG_CORNER = 2;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    /** The crop window, in bitmap pixels. */
    private final RectF crop = new RectF();
    /** The bitmap's place in the view, in view pixels. */
    private final RectF shown = new RectF();
    private Bitmap bitmap;
    private Guidelines guidelines = Guidelines.ON_TOUCH;
    private boolean fixedAspectRatio;
    private int aspectRatioX = 1, aspectRatioY = 1;
    private int drag = DRAG_NONE;
    private boolean dragLeft, dragTop;
    private float lastX, lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        dimPaint.setColor(0x99000000);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2 * density);
        guidePaint.setColor(0xAAFFFFFF);
        guidePaint.setStrokeWidth(density);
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
        this.guidelines = guidelines;
        invalidate();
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
        if (!r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight()) || r.isEmpty()) {
            return null;
        }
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
        if (guidelines == Guidelines.ON || (guidelines == Guidelines.ON_TOUCH && drag != DRAG_NONE)) {
            for (int i = 1; i < 3; i++) {
                float x = c.left + c.width() * i / 3f, y = c.top + c.height() * i / 3f;
                canvas.drawLine(x, c.top, x, c.bottom, guidePaint);
                canvas.drawLine(c.left, y, c.right, y, guidePaint);
            }
        }
        canvas.drawRect(c, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || !isEnabled()) {
            return false;
        }
        updateShownRect();
        float s = scale();
        if (shown.isEmpty() || s <= 0) {
            return false;
        }
        // The touch in bitmap pixels.
        float x = (event.getX() - shown.left) / s, y = (event.getY() - shown.top) / s;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                float reach = 24 * density / s;
                boolean nearLeft = Math.abs(x - crop.left) < reach, nearRight = Math.abs(x - crop.right) < reach;
                boolean nearTop = Math.abs(y - crop.top) < reach, nearBottom = Math.abs(y - crop.bottom) < reach;
                if ((nearLeft || nearRight) && (nearTop || nearBottom)) {
                    drag = DRAG_CORNER;
                    dragLeft = nearLeft && (!nearRight || Math.abs(x - crop.left) <= Math.abs(x - crop.right));
                    dragTop = nearTop && (!nearBottom || Math.abs(y - crop.top) <= Math.abs(y - crop.bottom));
                } else if (crop.contains(x, y)) {
                    drag = DRAG_MOVE;
                } else {
                    return false;
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                if (drag == DRAG_MOVE) {
                    float dx = Math.max(-crop.left, Math.min(bitmap.getWidth() - crop.right, x - lastX));
                    float dy = Math.max(-crop.top, Math.min(bitmap.getHeight() - crop.bottom, y - lastY));
                    crop.offset(dx, dy);
                } else if (drag == DRAG_CORNER) {
                    resizeTo(x, y);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                drag = DRAG_NONE;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Moves the dragged corner to (x, y), keeping the opposite corner where it is. */
    private void resizeTo(float x, float y) {
        float anchorX = dragLeft ? crop.right : crop.left, anchorY = dragTop ? crop.bottom : crop.top;
        float maxW = dragLeft ? anchorX : bitmap.getWidth() - anchorX;
        float maxH = dragTop ? anchorY : bitmap.getHeight() - anchorY;
        float minSide = 16 * density / scale();
        float w = Math.max(Math.min(minSide, maxW), Math.min(maxW, dragLeft ? anchorX - x : x - anchorX));
        float h = Math.max(Math.min(minSide, maxH), Math.min(maxH, dragTop ? anchorY - y : y - anchorY));
        if (fixedAspectRatio) {
            float ratio = aspectRatioX / (float) aspectRatioY;
            if (w / h > ratio) {
                w = h * ratio;
            } else {
                h = w / ratio;
            }
        }
        crop.set(dragLeft ? anchorX - w : anchorX, dragTop ? anchorY - h : anchorY,
                dragLeft ? anchorX : anchorX + w, dragTop ? anchorY : anchorY + h);
    }
}
