package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.R;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.BitmapHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The adjust panel: Done hands the slid picture to the editor through BitmapHolder.cachedBitmap. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdjustFragmentTest {

    public static class Host extends AppCompatActivity implements AdjustFragment.OnAdjustListener {
        int updates;

        @Override
        public void onAdjustUpdate() {
            updates++;
        }
    }

    private static Host open(Bitmap picture) {
        BitmapHolder.cachedBitmap = picture;
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, AdjustFragment.newInstance()).commitNow();
        return host;
    }

    private static Bitmap grey() {
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(100, 100, 100));
        return picture;
    }

    @Test
    public void slidersChangeTheCachedPictureOnDone() {
        Host host = open(grey());
        ((SeekBar) host.findViewById(R.id.seekBrightness)).setProgress(200);
        ((SeekBar) host.findViewById(R.id.seekContrast)).setProgress(200);
        host.findViewById(R.id.imgAdjustDone).performClick();

        // contrast doubles the distance from 128 (100 -> 72), then brightness adds 127.5 (-> 199.5)
        int pixel = BitmapHolder.cachedBitmap.getPixel(4, 4);
        assertTrue(Math.abs(Color.red(pixel) - 199) <= 1);
        assertEquals(1, host.updates);
    }

    @Test
    public void doneWithoutSlidingKeepsThePicture() {
        Bitmap picture = grey();
        Host host = open(picture);
        host.findViewById(R.id.imgAdjustDone).performClick();
        assertSame(picture, BitmapHolder.cachedBitmap);
        assertEquals(1, host.updates);
    }
}
