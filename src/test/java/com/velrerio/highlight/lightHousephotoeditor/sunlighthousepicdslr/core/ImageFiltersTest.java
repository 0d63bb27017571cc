/*
 * Runs the four pencil filters, the colour blend helpers and the blur on small generated pictures
 * and compares pixel brightness. The blur goes through RenderScript, so ShadowBlur replaces
 * ScriptIntrinsicBlur for that one test with a plain box blur. It reads and writes the bitmaps
 * behind the allocations by reflection.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.renderscript.Allocation;
import android.renderscript.ScriptIntrinsicBlur;

import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.BlurUtils;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.ColorBlender;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.DarkenTextureFilter;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.LayeredGlowFilter;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.SoftGlowFilter;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.TextureOverlayFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.util.function.UnaryOperator;

/** The pencil filters, their colour blends and the blur, on a picture dark on the left and light on the right. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageFiltersTest {

    private static Bitmap halfDark() {
        // A 40×40 picture whose columns 0–19 are rgb(20, 20, 30) and whose columns 20–39 are
        // white, with brightness 70 against 765.
        Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        for (int y = 0; y < 40; y++) for (int x = 0; x < 20; x++) picture.setPixel(x, y, Color.rgb(20, 20, 30));
        return picture;
    }

    private static int brightness(int color) {
        // The sum of red, green and blue, from 0 to 765; alpha is ignored.
        return Color.red(color) + Color.green(color) + Color.blue(color);
    }

    @Test
    public void pencilFiltersKeepTheSizeAndDrawTheDarkSideDarker() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A raw generic array, hence the casts; each entry builds its filter afresh with the
        // activity.
        UnaryOperator<Bitmap>[] filters = new UnaryOperator[]{
                b -> new LayeredGlowFilter(activity).applyFilter((Bitmap) b),
                b -> new SoftGlowFilter(activity).applyFilter((Bitmap) b),
                b -> new DarkenTextureFilter(activity).applyFilter((Bitmap) b),
                b -> new TextureOverlayFilter(activity).applyFilter((Bitmap) b)};
        for (UnaryOperator<Bitmap> filter : filters) {
            // Each filter gets a new picture.
            Bitmap sketch = filter.apply(halfDark());
            assertEquals(40, sketch.getWidth());
            assertEquals(40, sketch.getHeight());
            // (5, 20) lies in the dark half and (35, 20) in the light half.
            assertTrue(brightness(sketch.getPixel(5, 20)) < brightness(sketch.getPixel(35, 20)));
        }
    }

    @Test
    public void thresholdWeighsRedAboveBlue() {
        Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // Pure red on the left and pure blue on the right each sum to 255, so only the filter's
        // weighting of the channels can tell them apart.
        picture.eraseColor(Color.BLUE);
        for (int y = 0; y < 40; y++) for (int x = 0; x < 20; x++) picture.setPixel(x, y, Color.RED);
        Bitmap sketch = new TextureOverlayFilter(Robolectric.buildActivity(Activity.class).setup().get()).applyFilter(picture);
        assertTrue(brightness(sketch.getPixel(5, 20)) > brightness(sketch.getPixel(35, 20)));
    }

    @Test
    public void colourBlendsTakeTheDarkerChannelAndDodge() {
        // The channels (100, 150, 200) and (50, 100, 255) give their per-channel minimum (50, 100,
        // 200), which is 0xFF3264C8.
        assertEquals(0xFF3264C8, ColorBlender.blendColors(0xFF6496C8, 0xFF3264FF));
        int[] target = {Color.rgb(128, 0, 255)};
        // With 100 in every channel on one side, the target's 128 becomes 200, 0 becomes 100 and
        // 255 stays at 255.
        ColorBlender.applyDodgeBlend(new int[]{Color.rgb(100, 100, 100)}, target, 1, 1);
        assertEquals(Color.rgb(200, 100, 255), target[0]);
    }

    /**
     * The host's RenderScript blur, which Robolectric leaves out: a box blur of the input
     * allocation's bitmap into the output allocation's bitmap.
     */
    @Implements(ScriptIntrinsicBlur.class)
    public static class ShadowBlur {
        private int radius;
        private Allocation input;

        @Implementation
        protected void setRadius(float radius) {
            // The radius is rounded to whole pixels for the box window.
            this.radius = Math.round(radius);
        }

        @Implementation
        protected void setInput(Allocation input) {
            this.input = input;
        }

        @Implementation
        protected void forEach(Allocation output) throws ReflectiveOperationException {
            // Reads the private mBitmap field of each allocation; if it is missing,
            // getDeclaredField throws, which is why forEach declares ReflectiveOperationException.
            Field field = Allocation.class.getDeclaredField("mBitmap");
            field.setAccessible(true);
            Bitmap in = (Bitmap) field.get(input);
            Bitmap out = (Bitmap) field.get(output);
            for (int y = 0; y < in.getHeight(); y++) {
                for (int x = 0; x < in.getWidth(); x++) {
                    int[] sum = new int[4];
                    int count = 0;
                    // The window is clipped to the picture. With radius 5 a corner pixel averages
                    // 6×6 = 36 pixels and an inner one 11×11 = 121; the count is never 0, because
                    // the pixel itself is always inside.
                    for (int v = Math.max(0, y - radius); v <= Math.min(in.getHeight() - 1, y + radius); v++) {
                        for (int u = Math.max(0, x - radius); u <= Math.min(in.getWidth() - 1, x + radius); u++) {
                            int c = in.getPixel(u, v);
                            sum[0] += Color.alpha(c); sum[1] += Color.red(c); sum[2] += Color.green(c); sum[3] += Color.blue(c);
                            count++;
                        }
                    }
                    // Each channel is averaged separately with integer division, so fractions are
                    // truncated.
                    out.setPixel(x, y, Color.argb(sum[0] / count, sum[1] / count, sum[2] / count, sum[3] / count));
                }
            }
        }
    }

    @Test
    @Config(shadows = ShadowBlur.class)
    public void blurSoftensTheEdge() {
        // Only this test uses ShadowBlur. Column 20 is the first white column, right on the edge;
        // any blur that mixes dark into it puts its brightness strictly between 70 and 765.
        Bitmap blurred = BlurUtils.blurBitmap(halfDark(), 5);
        int edge = brightness(blurred.getPixel(20, 20));
        assertTrue(edge > brightness(Color.rgb(20, 20, 30)) && edge < brightness(Color.WHITE));
    }
}
