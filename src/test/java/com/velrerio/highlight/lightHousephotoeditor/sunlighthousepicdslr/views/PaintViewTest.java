package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The paint layer as the editor drives it: a paint picked (its bitmaps handed over), then painted,
 * erased and cleared by finger strokes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaintViewTest {

    private static boolean stroke(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        boolean taken = view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x1, y1, 0));
        return taken;
    }

    private static Bitmap shown(View view) {
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void paintEraseAndClear() {
        PaintView view = new PaintView(RuntimeEnvironment.getApplication(), null);
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 300);
        Bitmap paint = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        paint.eraseColor(Color.MAGENTA);
        view.setBitmap(new ArrayList<>(Collections.singletonList(paint)));

        assertFalse(stroke(view, 50, 150, 250, 150));
        assertEquals(Color.TRANSPARENT, shown(view).getPixel(50, 150));

        view.mode = PaintView.Mode.PAINT;
        view.setPenBrushSize(10);
        stroke(view, 50, 150, 250, 150);
        assertEquals(Color.MAGENTA, shown(view).getPixel(50, 150));
        assertEquals(Color.MAGENTA, shown(view).getPixel(210, 150));
        assertEquals(Color.TRANSPARENT, shown(view).getPixel(50, 50));

        view.mode = PaintView.Mode.ERASE;
        stroke(view, 40, 150, 100, 150);
        assertEquals(Color.TRANSPARENT, shown(view).getPixel(50, 150));
        assertEquals(Color.MAGENTA, shown(view).getPixel(210, 150));

        view.clear();
        assertEquals(Color.TRANSPARENT, shown(view).getPixel(210, 150));
    }
}
