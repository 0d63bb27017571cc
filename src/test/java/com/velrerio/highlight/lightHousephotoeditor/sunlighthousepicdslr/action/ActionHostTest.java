/*
 * Checks the touch listener by dispatching hand-built events to the parent, first with one finger
 * and then with two. It then reads the view's translation, scale, rotation and matrix. Each event
 * gives parent coordinates, and the parent's dispatch shifts them into the view's frame.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.action;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The touch helper on a 100x100 view in a larger parent, as the editor attaches it to the main
 * photo: one finger moves it, two fingers scale and turn it about their middle. Events go through
 * the parent, so they reach the view in its own (moving) coordinates.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionHostTest {

    /**
     * Builds an event with one pointer per (x, y) pair, with ids 0, 1 and so on in order; an odd
     * count ignores the last value. Times, meta state, device and source are zero, and precision
     * is 1.
     */
    private static MotionEvent event(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void movesScalesAndTurnsItsView() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        View view = new View(parent.getContext());
        parent.addView(view, new FrameLayout.LayoutParams(100, 100));
        // There is no window to lay the views out, so layout is done by hand: a 1000×1000 parent
        // with the view at its top-left.
        parent.layout(0, 0, 1000, 1000);
        view.layout(0, 0, 100, 100);
        view.setOnTouchListener(new ActionHost(true, true, true, parent));

        parent.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 20, 50));
        // The finger moves from (20, 50) to (220, 150), a change of (200, 100), so the view should
        // translate by the same amount.
        parent.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 220, 150));
        assertEquals(200, view.getTranslationX(), 0.01);
        assertEquals(100, view.getTranslationY(), 0.01);

        // A second finger down so that the view's centre (250, 150) is the fingers' middle; then
        // both spread to twice their distance and turn a quarter about it.
        int pointerDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        // The fingers' middle is (250, 150) and they are 60 apart horizontally.
        parent.dispatchTouchEvent(event(pointerDown, 220, 150, 280, 150));
        // The fingers are now 120 apart vertically about the same middle: the distance doubles,
        // giving scale 2, and the line between them turns from horizontal to vertical, giving 90°.
        parent.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 250, 90, 250, 210));
        assertEquals(2, view.getScaleX(), 0.01);
        assertEquals(90, view.getRotation(), 0.01);
        // The point under the fingers' middle stays under it.
        float[] center = {50, 50};
        // getMatrix holds the translation, scale and rotation about the pivot. Adding left and top
        // maps the local centre (50, 50) into parent coordinates, where it should land on (250,
        // 150).
        view.getMatrix().mapPoints(center);
        assertEquals(250, center[0] + view.getLeft(), 0.01);
        assertEquals(150, center[1] + view.getTop(), 0.01);
    }
}
