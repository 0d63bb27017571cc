// Stand-in for gpuimage-plus's org.wysaid.view.ImageGLSurfaceView (a GLSurfaceView that renders a
// bitmap through a CGE filter config). With no GPU renderer it is a plain view: it shows the bitmap
// it is given, keeps the filter config and intensity it is handed, and its result is a copy of the
// bitmap shown. The "surface created" callback runs when the view is attached to a window.
package org.wysaid.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ImageGLSurfaceView extends View {

    public enum DisplayMode {
        DISPLAY_ASPECT_FIT
    }

    public interface OnSurfaceCreatedCallback {
        void surfaceCreated();
    }

    public interface QueryResultBitmapCallback {
        void get(Bitmap bmp);
    }

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final RectF dest = new RectF();
    private Bitmap image;
    private DisplayMode displayMode;
    private OnSurfaceCreatedCallback surfaceCreatedCallback;
    private String filterConfig = "";
    private float filterIntensity = 1.0f;

    public ImageGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
        postInvalidate();
    }

    public void setSurfaceCreatedCallback(OnSurfaceCreatedCallback callback) {
        surfaceCreatedCallback = callback;
    }

    public void setImageBitmap(Bitmap bmp) {
        image = bmp;
        postInvalidate();
    }

    public void setFilterWithConfig(String config) {
        filterConfig = config;
    }

    public void setFilterIntensity(float intensity) {
        filterIntensity = intensity;
    }

    /** Hands the callback a copy of the bitmap shown, or null when none is shown. */
    public void getResultBitmap(QueryResultBitmapCallback callback) {
        Bitmap result = null;
        if (image != null && !image.isRecycled()) {
            Bitmap.Config config = image.getConfig() != null ? image.getConfig() : Bitmap.Config.ARGB_8888;
            result = image.copy(config, true);
        }
        // Runs the callback at once on the calling thread, unlike the library, which queues the
        // read on its GL thread and calls back from there.
        callback.get(result);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (surfaceCreatedCallback != null) {
            surfaceCreatedCallback.surfaceCreated();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (image == null || image.isRecycled() || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float w = getWidth(), h = getHeight();
        if (displayMode == DisplayMode.DISPLAY_ASPECT_FIT) {
            float scale = Math.min(w / image.getWidth(), h / image.getHeight());
            float dw = image.getWidth() * scale, dh = image.getHeight() * scale;
            dest.set((w - dw) / 2f, (h - dh) / 2f, (w + dw) / 2f, (h + dh) / 2f);
        } else {
            dest.set(0, 0, w, h);
        }
        canvas.drawBitmap(image, null, dest, paint);
    }
}
