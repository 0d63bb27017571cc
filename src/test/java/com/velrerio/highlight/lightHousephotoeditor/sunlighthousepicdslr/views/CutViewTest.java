package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.views;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The cut-out canvas as CutPasteActivity sets it up: a 100x100 picture, red on the left half and
 * blue on the right, in a RelativeLayout, driven by strokes dispatched to the layout.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutViewTest {

    private RelativeLayout layout;
    private CutView cutView;

    @Before
    public void setUp() {
        Bitmap picture = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        for (int y = 0; y < 100; y++) for (int x = 50; x < 100; x++) picture.setPixel(x, y, Color.BLUE);
        layout = new RelativeLayout(RuntimeEnvironment.getApplication());
        cutView = new CutView(layout.getContext());
        cutView.setImageBitmap(picture);
        layout.addView(cutView);
        layout.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 100, 100);
        cutView.setTouchEnabled(true);
        cutView.setOffset(0);
        cutView.setRadius(10);
    }

    private void stroke(float... xy) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, action, xy[i], xy[i + 1], 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
    }

    private int pixel(int x, int y) {
        return cutView.getFinalBitmap().getPixel(x, y);
    }

    @Test
    public void eraseRestoreUndoRedo() {
        cutView.setMODE(1);
        stroke(10, 50, 90, 50);
        assertEquals(Color.TRANSPARENT, pixel(30, 50));
        assertEquals(Color.TRANSPARENT, pixel(70, 52));
        assertEquals(Color.RED, pixel(30, 20));

        cutView.setMODE(4);
        stroke(20, 50, 40, 50);
        assertEquals(Color.RED, pixel(30, 50));
        assertEquals(Color.TRANSPARENT, pixel(70, 50));

        cutView.undo();
        assertEquals(Color.TRANSPARENT, pixel(30, 50));
        cutView.undo();
        assertEquals(Color.RED, pixel(30, 50));
        assertEquals(Color.BLUE, pixel(70, 50));
        cutView.redo();
        assertEquals(Color.TRANSPARENT, pixel(70, 50));
    }

    @Test
    public void brushSitsOffsetFromTheFinger() {
        cutView.setMODE(1);
        cutView.setOffset(-30);
        stroke(30, 60, 30, 61);
        assertEquals(Color.TRANSPARENT, pixel(30, 30));
        assertEquals(Color.RED, pixel(30, 60));
    }

    @Test
    public void lassoKeepsInsideOrOutside() {
        cutView.setMODE(3);
        cutView.setCutInside(true);
        stroke(20, 20, 80, 20, 80, 80, 20, 80);
        assertEquals(Color.RED, pixel(30, 50));
        assertEquals(Color.BLUE, pixel(70, 50));
        assertEquals(Color.TRANSPARENT, pixel(10, 10));

        cutView.undo();
        cutView.setCutInside(false);
        stroke(20, 20, 80, 20, 80, 80, 20, 80);
        assertEquals(Color.TRANSPARENT, pixel(30, 50));
        assertEquals(Color.RED, pixel(10, 10));
    }

    @Test
    public void targetAreaErasesOnlyTheTouchedColour() {
        cutView.setMODE(2);
        cutView.setThreshold(30);
        cutView.setRadius(20);
        stroke(45, 50, 55, 50);
        assertEquals(Color.TRANSPARENT, pixel(40, 50));
        assertEquals(Color.BLUE, pixel(60, 50));
        assertEquals(Color.RED, pixel(40, 10));
    }

    @Test
    public void touchesPassOnWhenTouchIsOff() {
        cutView.setTouchEnabled(false);
        cutView.setMODE(0);
        int[] parentEvents = {0};
        layout.setOnTouchListener((v, e) -> ++parentEvents[0] > 0);
        stroke(10, 50, 90, 50);
        assertEquals(3, parentEvents[0]);
        assertEquals(Color.RED, pixel(30, 50));
    }
}
