package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The shape view as the B&W shape screen uses it: the photo sharp inside the shape, over the same
 * photo drawn through a grey paint; then the shape swapped.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlurViewTest {

    /** A 50x50 shape picture, opaque where the given square is. */
    private static Bitmap shape(int left, int top, int right, int bottom) {
        Bitmap shape = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        for (int y = top; y < bottom; y++) for (int x = left; x < right; x++) shape.setPixel(x, y, Color.BLACK);
        return shape;
    }

    @Test
    public void photoIsSharpInsideTheShapeAndGreyOutside() {
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 40, 40));
        Paint grey = new Paint();
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        grey.setColorFilter(new ColorMatrixColorFilter(matrix));
        Bitmap frame = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        frame.setPixel(0, 0, Color.GREEN);

        BlurView view = new BlurView(RuntimeEnvironment.getApplication());
        assertNull(view.getResultBitmap());
        // The 50x50 shape is fitted into the 100x100 photo, so its square 10..40 covers 20..80.
        view.setImages(photo, shape(10, 10, 40, 40).extractAlpha(), frame, photo, grey);
        Bitmap result = view.getResultBitmap();
        assertEquals(Color.rgb(200, 40, 40), result.getPixel(50, 50));
        int outside = result.getPixel(5, 50);
        assertEquals(Color.red(outside), Color.green(outside));
        assertEquals(Color.green(outside), Color.blue(outside));
        assertEquals(Color.GREEN, result.getPixel(0, 0));

        view.updateShape(shape(0, 0, 10, 10).extractAlpha(), null);
        result = view.getResultBitmap();
        assertEquals(Color.rgb(200, 40, 40), result.getPixel(10, 10));
        assertEquals(outside, result.getPixel(50, 50));
    }
}
