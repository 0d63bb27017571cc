package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.R;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.CutPasteActivity;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.FeatherActivity;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.MainActivity;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.PencilSketchActivity;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.SavePencilSketchActivity;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.ShapeBlurActivity;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.ShapeBwActivity;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.core.ImageFiltersTest;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.BitmapUtils;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.StorageUtils;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.views.BlurView;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.views.CutView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/** The pencil-sketch, cut-paste, feather, Blur 3D and B&W shape screens, each started as the screen before hands over. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w80dp-h160dp")
public class SketchScreensTest {

    /** A 100x80 red picture. */
    private static Bitmap picture() {
        Bitmap picture = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        return picture;
    }

    /** Lets the main thread (and background tasks) run until done holds (10 s at most). */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    private static Bitmap shown(Activity activity, int id) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    private static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void cutPasteEditsThePickedPictureAndHandsTheCutToFeather() {
        BitmapUtils.pendingBitmap = picture();
        CutPasteActivity activity = Robolectric.buildActivity(CutPasteActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup main = activity.findViewById(R.id.main_rel);
        Bitmap cut = ((CutView) main.getChildAt(1)).getFinalBitmap();
        assertEquals(80, cut.getWidth());
        assertEquals(Color.RED, cut.getPixel(40, 30));

        activity.findViewById(R.id.saveBtn).performClick();
        assertEquals(Color.RED, BitmapUtils.originalBitmap.getPixel(40, 30));
        assertEquals(FeatherActivity.class.getName(), next(activity));
    }

    @Test
    public void featherShowsTheCutAndHandsItToBlur3d() throws Exception {
        BitmapUtils.originalBitmap = picture();
        MainActivity.editMode = MainActivity.EditMode.BLUR_3D;
        FeatherActivity activity = Robolectric.buildActivity(FeatherActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(BitmapUtils.originalBitmap, shown(activity, R.id.main_img));

        BitmapUtils.selectedBitmap = null;
        activity.findViewById(R.id.save_layout).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertTrue(BitmapUtils.selectedBitmap.getWidth() > 0);
        assertEquals(ShapeBlurActivity.class.getName(), next(activity));
    }

    /** The shape screen shows the feathered picture in a BlurView, at screen width. */
    private static void assertShapeScreenShowsThePicture(Class<? extends Activity> screen) throws Exception {
        BitmapUtils.selectedBitmap = picture();
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        ViewGroup motion = activity.findViewById(R.id.viewMotion);
        waitFor(() -> motion.getChildCount() > 0);
        assertEquals(View.GONE, activity.findViewById(R.id.relNoImage).getVisibility());
        Bitmap result = ((BlurView) motion.getChildAt(0)).getResultBitmap();
        assertEquals(80, result.getWidth());
        assertEquals(64, result.getHeight());
    }

    @Test
    @Config(shadows = ImageFiltersTest.ShadowBlur.class)
    public void blur3dShowsTheFeatheredPicture() throws Exception {
        MainActivity.editMode = MainActivity.EditMode.BLUR_3D;
        assertShapeScreenShowsThePicture(ShapeBlurActivity.class);
    }

    @Test
    public void bwShapeShowsTheFeatheredPicture() throws Exception {
        MainActivity.editMode = MainActivity.EditMode.BLUR_SHAPE;
        assertShapeScreenShowsThePicture(ShapeBwActivity.class);
    }

    @Test
    public void pencilSketchLoadsThePickedFileIntoTheCropPanel() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StorageUtils.lastImageUri = Uri.fromFile(file);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PencilSketchActivity.class)
                .putExtra("tool_title", new String[]{"CROP"}).putExtra("isFromMain", true);
        PencilSketchActivity activity = Robolectric.buildActivity(PencilSketchActivity.class, intent).setup().get();
        waitFor(() -> activity.findViewById(R.id.layoutCrop).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pic_CropImageView).getVisibility());
        Bitmap loaded = shown(activity, R.id.iv_image_maker);
        assertEquals(80, loaded.getWidth());
        assertEquals(Color.RED, loaded.getPixel(40, 30));
    }

    @Test
    public void savedSketchIsShownAndShared() {
        PencilSketchActivity.bitmapToSave = picture();
        PencilSketchActivity.savedImagePath = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sketch.jpeg").getAbsolutePath();
        // Created only: its promo image zooms in and out without end once the screen is shown.
        SavePencilSketchActivity activity = Robolectric.buildActivity(SavePencilSketchActivity.class).create().get();
        assertSame(PencilSketchActivity.bitmapToSave, shown(activity, R.id.final_img));

        activity.findViewById(R.id.imgShare).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(activity.getPackageName() + ".fileprovider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("sketch.jpeg"));
    }
}
