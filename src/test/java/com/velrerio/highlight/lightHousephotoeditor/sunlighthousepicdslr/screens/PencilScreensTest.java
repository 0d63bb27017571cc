/*
 * Tests the pencil sketch screen and its save screen under native graphics at a 320x480 dp
 * configuration. Before each test, the setup writes a JPEG into the app's files, points
 * StorageUtils.lastImageUri at it and starts the screen. frame(), until() and tap() then advance
 * the looper clock, draw the window and send touches. cropAndDraw(), effect() and save() build on
 * one another to reach the drawn sketch, an effect, the written file and the save screen. The
 * share, home and back tests start from there, while the banner and promo tests build the save
 * screen alone with data from HomeRun.houseAds.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.theartofdev.edmodo.cropper.CropImageView;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.AppController;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.R;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.ads.AdManager;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.MainActivity;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.PencilSketchActivity;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.SavePencilSketchActivity;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.ApiHolder;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.SketchFilter;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.StorageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The pencil sketch screen and its save screen, started with a picture picked as the picker hands
 * it over. Robolectric draws no frames by itself: frame() draws the window as the display would,
 * which runs the panel animations and the drawing animation.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp")
public class PencilScreensTest {

    /**
     * Reassigned when a test starts a fresh screen, so the lambdas passed to until() always read
     * the current one.
     */
    private PencilSketchActivity activity;
    /**
     * Only drawn into: drawing the window each frame is what moves the screen's animations on.
     */
    private Bitmap screen;

    /** A 240x160 picture (a ramp, a dark bar, a blue square), picked; the screen opens on it. */
    @Before
    public void openPickedPicture() throws Exception {
        // The device's shared storage, mounted, with Pictures in it (Robolectric keeps them apart).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Bitmap picture = Bitmap.createBitmap(240, 160, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        Paint paint = new Paint();
        // Each column x is painted rgb(x, x, 200), so column 0 is rgb(0, 0, 200) and column 239 is
        // rgb(239, 239, 200).
        for (int x = 0; x < 240; x++) {
            paint.setColor(Color.rgb(x, x, 200));
            canvas.drawLine(x, 0, x, 160, paint);
        }
        paint.setColor(Color.rgb(40, 20, 10));
        canvas.drawRect(30, 20, 210, 50, paint);
        paint.setColor(Color.BLUE);
        canvas.drawRect(100, 80, 150, 130, paint);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 95 is lossy, so later checks compare sizes or whole bitmaps taken
            // from the screen, not this picture's exact pixels.
            picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The screen reads the picked picture from this static instead of from its intent.
        StorageUtils.lastImageUri = Uri.parse("file://" + file.getPath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PencilSketchActivity.class)
                .putExtra("isFromMain", true).putExtra("tool_title", new String[]{"CROP"});
        // setup() returns before the picture has loaded, which is why the next step waits for the
        // Apply layout to show.
        activity = Robolectric.buildActivity(PencilSketchActivity.class, intent).setup().get();
        screen = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
        until(() -> activity.findViewById(R.id.pic_apply_layout).getVisibility() == View.VISIBLE);
    }

    /** One frame: 16 ms pass, the background tasks' results arrive, the window is drawn. */
    private void frame() throws InterruptedException {
        // Moving the looper 16 ms runs every message and animation step due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        activity.getWindow().getDecorView().draw(new Canvas(screen));
        // The real millisecond gives background tasks a chance to post their results before the
        // next frame.
        Thread.sleep(1);
    }

    /** Runs frames until done holds (gives up after 3000 frames and 60 s both). */
    private void until(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        // The loop goes on while fewer than 3000 frames have run or 60 s of real time remain, so
        // it gives up only once both are spent. The assert below then fails the test.
        for (int frames = 0; !done.getAsBoolean() && (frames < 3000 || System.currentTimeMillis() < end); frames++) {
            frame();
        }
        assertTrue(done.getAsBoolean());
    }

    /** A finger's tap on view (a view that is not clickable ignores it). */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Down and up at (1, 1) in the view's own coordinates, 50 ms apart, are dispatched
        // straight to the view rather than through the window.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // A View posts its click on ACTION_UP, so the listener runs only when the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Bitmap shown() {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_image_maker)).getDrawable()).getBitmap();
    }

    /** Taps the crop ratio button at position, scrolled into view; returns its label. */
    private String tapRatio(int position) throws InterruptedException {
        RecyclerView ratios = activity.findViewById(R.id.recyclerViewCrop);
        ratios.scrollToPosition(position);
        frame();
        // findViewHolderForAdapterPosition returns null for a row that has not been laid out,
        // hence the scroll and the frame before it.
        Button button = (Button) ratios.findViewHolderForAdapterPosition(position).itemView;
        tap(button);
        return button.getText().toString();
    }

    /**
     * Takes a square crop and lets the drawing animation play to its end (Save, shown meanwhile,
     * is still locked: a tap on it does nothing); returns the crop.
     */
    private Bitmap cropAndDraw() throws InterruptedException {
        // Position 1 is the square ratio, because position 0 is "custom".
        tapRatio(1);
        // The crop is read before Apply, so it is exactly the picture that Apply should sketch.
        Bitmap cropped = ((CropImageView) activity.findViewById(R.id.pic_CropImageView)).getCroppedImage();
        tap(activity.findViewById(R.id.pic_apply_layout));
        View save = activity.findViewById(R.id.pic_done_layout);
        until(() -> save.getVisibility() == View.VISIBLE);
        tap(save);
        // peek leaves the intent queue untouched; a null here proves the locked Save started
        // nothing.
        assertNull(shadowOf(activity).peekNextStartedActivity());
        ViewGroup drawing = activity.findViewById(R.id.viewContainer);
        // The drawing container turning INVISIBLE marks the end of the animation.
        until(() -> drawing.getVisibility() == View.INVISIBLE);
        return cropped;
    }

    /** Shows the effect of thumbnail index and waits for its task; returns what is shown. */
    private Bitmap effect(int index) throws InterruptedException {
        // The gallery holds one group per effect, and its first child takes the tap.
        ViewGroup thumbnail = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.effect_gallery)).getChildAt(index);
        tap(thumbnail.getChildAt(0));
        // The effect's task shows a dialog while it runs, so the latest dialog closing marks the
        // result as shown.
        until(() -> !ShadowDialog.getLatestDialog().isShowing());
        return shown();
    }

    /** Crops, draws, shows effect 7, taps Save once its lock is off; returns the save screen it opens. */
    private SavePencilSketchActivity save() throws InterruptedException {
        cropAndDraw();
        effect(7);
        // Sixteen seconds of looper time carries Save past its lock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        tap(activity.findViewById(R.id.pic_done_layout));
        // The next screen starts only after the save work has posted back, so the test waits for
        // it frame by frame.
        until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SavePencilSketchActivity.class.getName(), next.getComponent().getClassName());
        // Created and started only (not shown, so its views take performClick): its promo image
        // zooms in and out without end once shown.
        return Robolectric.buildActivity(SavePencilSketchActivity.class, next).create().start().get();
    }

    @Test
    public void eachCropRatioSetsItsOwnRatio() throws Exception {
        CropImageView crop = activity.findViewById(R.id.pic_CropImageView);
        // The loop starts at 1 because label 0 is "custom" and has no ratio to parse.
        int count = ((RecyclerView) activity.findViewById(R.id.recyclerViewCrop)).getAdapter().getItemCount();
        for (int i = 1; i < count; i++) {
            String[] label = tapRatio(i).split(":");
            Bitmap cropped = crop.getCroppedImage();
            // For example, "16:9" gives 1.777. The 0.01 tolerance absorbs whole-pixel rounding of
            // the crop's sides.
            double ratio = Double.parseDouble(label[0]) / Double.parseDouble(label[1]);
            assertEquals(label[0] + ":" + label[1], ratio, cropped.getWidth() / (double) cropped.getHeight(), 0.01);
        }
        assertEquals("custom", tapRatio(0));
        // The custom crop is the whole picture, 320x213, close to the 240x160 picture's 1.5 ratio.
        assertEquals(320, crop.getCroppedImage().getWidth());
        assertEquals(213, crop.getCroppedImage().getHeight());
    }

    /** A file that is no picture, and a media store row that is not there. */
    @Test
    public void aPictureThatCannotBeReadClosesTheScreen() throws Exception {
        File broken = new File(RuntimeEnvironment.getApplication().getFilesDir(), "broken.jpg");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            // These bytes decode as no image, so loading fails.
            out.write("not a picture".getBytes());
        }
        // Registers an empty MediaTable, so media row 7 cannot be found.
        Robolectric.setupContentProvider(MediaTable.class, MediaStore.AUTHORITY);
        for (Uri picked : new Uri[]{Uri.fromFile(broken), ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 7)}) {
            StorageUtils.lastImageUri = picked;
            // Each pass starts a new screen with the same intent.
            activity = Robolectric.buildActivity(PencilSketchActivity.class, activity.getIntent()).setup().get();
            until(() -> activity.isFinishing());
            // Both failures, a bad file and a missing row, must show the same generic error toast.
            assertEquals(activity.getString(R.string.generic_error_message), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void applyTakesTheCropAndDrawsItsSketch() throws Exception {
        Bitmap cropped = cropAndDraw();
        // 213 equals the custom crop's height, so the square crop spans the full height.
        assertEquals(213, cropped.getWidth());
        // The shown bitmap must equal SketchFilter's output for the crop, so Apply sketches the
        // crop itself at its own size.
        assertTrue(shown().sameAs(new SketchFilter().createSketch(cropped)));
    }

    @Test
    public void eachEffectShowsItsOwnResultOfTheCrop() throws Exception {
        Bitmap cropped = cropAndDraw();
        Bitmap[] results = new Bitmap[9];
        for (int i = 0; i < 9; i++) {
            results[i] = effect(i);
            // Every effect keeps the crop's width.
            assertEquals(cropped.getWidth(), results[i].getWidth());
        }
        // The last thumbnail shows the crop with no effect applied.
        assertTrue(results[8].sameAs(cropped));
        for (int i = 0; i < 9; i++) {
            for (int j = i + 1; j < 9; j++) {
                // paint 1 (LayeredGlowFilter) and paint 3 (SoftGlowFilter) run the same steps.
                if (i != 0 || j != 2) {
                    assertFalse(i + " = " + j, results[i].sameAs(results[j]));
                }
            }
        }
    }

    @Test
    public void saveWritesTheJpegAndItsScreenShowsIt() throws Exception {
        SavePencilSketchActivity saved = save();
        File file = new File(PencilSketchActivity.savedImagePath);
        // The file must lie under Pictures, in a folder named appKey, an underscore, and the
        // pencil_sketch string.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                AppController.appKey + "_" + activity.getString(R.string.pencil_sketch));
        assertEquals(folder, file.getParentFile());
        assertTrue(file.getName().endsWith(".jpeg"));
        Bitmap written = BitmapFactory.decodeFile(file.getPath());
        assertEquals(shown().getWidth(), written.getWidth());
        // The blue channel of one pixel may differ by 8 between screen and file, since JPEG
        // compression shifts values.
        assertEquals(Color.blue(shown().getPixel(106, 140)), Color.blue(written.getPixel(106, 140)), 8);
        Bitmap onSaveScreen = ((BitmapDrawable) ((ImageView) saved.findViewById(R.id.final_img)).getDrawable()).getBitmap();
        // The save screen must show the same bitmap as the sketch screen.
        assertTrue(onSaveScreen.sameAs(shown()));
    }

    @Test
    public void shareSendsTheSavedFile() throws Exception {
        SavePencilSketchActivity saved = save();
        saved.findViewById(R.id.imgShare).performClick();
        // Share starts a chooser, and the send intent travels inside it as EXTRA_INTENT.
        Intent share = shadowOf(saved).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file must be offered through the app's FileProvider content uri, not a file path.
        assertEquals(saved.getPackageName() + ".fileprovider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith(new File(PencilSketchActivity.savedImagePath).getName()));
    }

    @Test
    public void homeReturnsToTheHomeScreen() throws Exception {
        SavePencilSketchActivity saved = save();
        saved.findViewById(R.id.home).performClick();
        Intent home = shadowOf(saved).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // CLEAR_TOP brings the existing home screen forward instead of stacking a new one.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(saved.isFinishing());
    }

    @Test
    public void backLeavesTheSaveScreen() throws Exception {
        Activity saved = save();
        saved.findViewById(R.id.ic_back).performClick();
        assertTrue(saved.isFinishing());
    }

    @Test
    public void anOnlineStartAfterAnOfflineOneShowsTheBanner() {
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        // The screen is created and started while offline, then stopped.
        ActivityController<SavePencilSketchActivity> saved = Robolectric.buildActivity(SavePencilSketchActivity.class).create().start().stop();
        shadowOf(network).setActiveNetworkInfo(online);
        // The network is restored before restart, so the banner must load on restart.
        ViewGroup banner = saved.restart().get().findViewById(R.id.adView);
        // The ad container must hold exactly one banner view and be visible.
        assertEquals(1, banner.getChildCount());
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void withNoInHouseBannersThePromoImageStillTurns() throws Exception {
        HomeRun.houseAds("{\"promos\":[{\"image\":\"a.png\"},{\"image\":\"b.png\"}],\"banners\":[]}");
        try {
            Robolectric.buildActivity(SavePencilSketchActivity.class).create().start().resume();
            // Resume moves the shared promo index from 0 to 1 even though the banner list is
            // empty.
            assertEquals(1, AdManager.sharedPromoIndex);
        } finally {
            // This class never runs HomeRun.reset(), so each test clears the statics it set
            // itself.
            ApiHolder.houseAds = null;
            ApiHolder.houseAdBanners = null;
        }
    }

    @Test
    public void thePromoImageOpensTheAppShownAtEachTap() throws Exception {
        HomeRun.houseAds(HomeRun.THREE_PROMOS);
        // Gives the save screen a path, because it is built here without save().
        PencilSketchActivity.savedImagePath = "/saved.jpg";
        try {
            SavePencilSketchActivity saved = Robolectric.buildActivity(SavePencilSketchActivity.class).create().start().resume().get();
            // Resume has already moved the rotation to index 1, and a tap does not move it, so
            // both taps must open p.b.
            for (int tap = 0; tap < 2; tap++) {
                saved.findViewById(R.id.imgAd).performClick();
                HomeRun.assertStorePage(saved, "p.b");
            }
        } finally {
            ApiHolder.houseAds = null;
            ApiHolder.houseAdBanners = null;
            PencilSketchActivity.savedImagePath = null;
        }
    }
}
