/*
 * Builds a 400 by 400 StickerView over a blue ImageView and hooks a listener proxy that logs each
 * callback's name into calls. It then drives gestures through touch() and reads createBitmap()
 * pixels after each one. The steps must run in this order, since each starts where the last left
 * the sticker. The whole callback log is checked at the end.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * The editor's canvas, a background child under the stickers: a picture sticker added, tapped,
 * double-tapped, dragged, turned by its handle and deleted by its handle, each step told to the
 * listener and seen in createBitmap().
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerViewTest {

    /**
     * Callback names in the order the listener received them; filled by the proxy and compared at
     * the end.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Down time of the next gesture; touch() moves it on 100 ms, so the two taps at one point are
     * 100 ms apart, the pair the expected log marks with onStickerDoubleTapped.
     */
    private long time = 1000;

    private void touch(View view, float x0, float y0, float x1, float y1) {
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, x1, y1, 0));
        time += 100;
    }

    private static StickerView canvas() {
        StickerView view = new StickerView(RuntimeEnvironment.getApplication());
        ImageView background = new ImageView(view.getContext());
        background.setBackgroundColor(Color.BLUE);
        view.addView(background);
        // The exact 400 by 400 measure and layout give the canvas the size that every pixel check
        // below is worked out in.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
        view.setup(view.getContext(), false, true, true, true);
        return view;
    }

    @Test
    public void stickerAddedMovedTurnedAndRemoved() {
        StickerView view = canvas();
        // The proxy answers every listener method by appending its name, so any callback missing
        // from the expected list fails the final assert.
        view.setStickerListener((StickerView.StickerListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{StickerView.StickerListener.class}, (proxy, method, args) -> calls.add(method.getName())));

        Bitmap picture = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        DrawableSticker sticker = new DrawableSticker(new BitmapDrawable(view.getResources(), picture));
        view.addSticker(sticker);
        assertSame(sticker, view.getHandlingSticker());
        // The 100 by 100 sticker, centred at (200, 200), covers 150 to 250, so (140, 200), 60 from
        // the centre, shows the background.
        assertEquals(Color.RED, view.createBitmap().getPixel(200, 200));
        assertEquals(Color.BLUE, view.createBitmap().getPixel(140, 200));

        touch(view, 200, 200, 200, 200);
        touch(view, 200, 200, 200, 200);
        // The drag from (200, 200) to (300, 300) shifts the sticker 100 each way, to 250 through
        // 350, so (340, 340) is red and the old centre is blue.
        touch(view, 200, 200, 300, 300);
        assertEquals(Color.RED, view.createBitmap().getPixel(340, 340));
        assertEquals(Color.BLUE, view.createBitmap().getPixel(200, 200));

        // The turn handle at the bottom-right corner (350, 350), pulled to twice its way from the
        // centre (300, 300), doubles the sticker about its centre.
        touch(view, 350, 350, 400, 400);
        // Doubled to 200 by 200 about (300, 300), the sticker spans 200 to 400, so (210, 210) is
        // covered.
        assertEquals(Color.RED, view.createBitmap().getPixel(210, 210));

        // (200, 200) is now the grown sticker's top-left corner, where this tap hits the delete
        // handle.
        touch(view, 200, 200, 200, 200);
        assertNull(view.getHandlingSticker());
        assertEquals(Color.BLUE, view.createBitmap().getPixel(300, 300));
        // A tap gives touched then selected, and the drag adds drag-started and moved; handle
        // gestures report only rotated or removed, with deselected after removal.
        assertEquals(List.of("onStickerAdded",
                "onStickerTouched", "onStickerSelected",
                "onStickerTouched", "onStickerSelected", "onStickerDoubleTapped",
                "onStickerTouched", "onStickerDragStarted", "onStickerMoved",
                "onStickerRotated",
                "onStickerRemoved", "onStickerDeselected"), calls);
    }
}
