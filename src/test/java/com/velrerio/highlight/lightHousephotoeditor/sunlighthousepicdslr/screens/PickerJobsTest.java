/*
 * Drives the photo pick-and-prepare path under Robolectric with native graphics. setUp writes two
 * one-colour PNGs and a text file posing as a JPEG into the app's DCIM folder, then registers
 * MediaTable as the media provider, so the picker's gallery lists them in two albums. Picker tests
 * set MainActivity.editMode and reload the gallery before building PicsSelectActivity, then follow
 * the hand-off through CropImageActivity's result into CutPasteActivity, or straight to
 * PencilSketchActivity. Cut-paste and feather tests skip the picker: they seed BitmapUtils' static
 * bitmaps and read the views' bitmaps back. Static state (editMode, BitmapUtils and ApiHolder
 * fields) carries between screens, so each test sets what it reads.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.screens;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.AppController;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.R;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.CutPasteActivity;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.FeatherActivity;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.ImageEditingActivity;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.MainActivity;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.PencilSketchActivity;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.PicsSelectActivity;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.ShapeBlurActivity;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.ShapeBwActivity;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.ApiHolder;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.BitmapUtils;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.StorageUtils;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.views.CutView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Picker, cut-paste and feather, each screen reached as the one before hands the picture on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h470dp")
public class PickerJobsTest {

    /** The host's pictures: Camera (first, as the gallery sorts folders by name descending) a red one; Bluetooth a blue one and a corrupt file. */
    private static File dir;

    @Before
    public void setUp() throws Exception {
        // Rebuilt before every test; write(), the media rows and the pencil test's expected URI
        // all build paths under it.
        dir = RuntimeEnvironment.getApplication().getExternalFilesDir("DCIM");
        write("red.png", Color.RED);
        write("blue.png", Color.BLUE);
        // Text bytes under a .jpg name make decoding fail; this is the Bluetooth album's second
        // entry, whose tap must only raise the corrupted-image toast.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "broken.jpg"))) {
            out.write("not a picture".getBytes());
        }
        // Registers MediaTable under the MediaStore authority, so the gallery's queries read the
        // three rows added next; it must run before pickerController calls loadImages.
        Robolectric.setupContentProvider(MediaTable.class, MediaStore.AUTHORITY);
        // Each row gives a file path and its album name; the two Bluetooth rows share that album,
        // so it lists two cells and Camera lists one.
        MediaTable.add(new File(dir, "red.png").getPath(), "Camera", "10");
        MediaTable.add(new File(dir, "blue.png").getPath(), "Bluetooth", "20");
        MediaTable.add(new File(dir, "broken.jpg").getPath(), "Bluetooth", "20");
    }

    /**
     * Each file is a 100x80 PNG of one colour at quality 100; PNG is lossless, so a thumbnail
     * pixel can be compared exactly, as with Color.BLUE in the album test.
     */
    private static void write(String name, int color) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            picture(100, 80, color).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * ARGB_8888 keeps full 8-bit channels and alpha, so getPixel returns exactly the colour
     * eraseColor wrote.
     */
    private static Bitmap picture(int width, int height, int color) {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        return picture;
    }

    /** Runs frames, the main thread's messages and background work until done holds (10 s at most). */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each pass advances the main looper 20 ms of virtual time, which runs due messages and,
        // with the choreographer paused, the frames; it then sleeps 20 ms of real time so
        // background threads can finish. About 250 passes fit in the 10 s limit.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // The assertion after the loop makes a timeout fail here with a clear message, rather than
        // at a later, less telling check.
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The picker as a home tile opens it: mode set, gallery loaded. */
    private static PicsSelectActivity picker(MainActivity.EditMode mode) {
        return pickerController(mode).get();
    }

    private static ActivityController<PicsSelectActivity> pickerController(MainActivity.EditMode mode) {
        // Its ad image pulses without end: frames come only as the clock is moved.
        ShadowChoreographer.setPaused(true);
        // The picker reads editMode to decide where a chosen picture goes, so it is set before the
        // activity is built; it is static and stays set afterwards.
        MainActivity.editMode = mode;
        // Loads the gallery from the rows registered in setUp before the picker asks for it.
        AppController.getInstance().loadImages();
        // setup() takes the activity through create, start and resume; the controller is returned
        // so the banner test can drive later lifecycle steps itself.
        return Robolectric.buildActivity(PicsSelectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PicsSelectActivity.class)).setup();
    }

    /**
     * getChildAt counts rows laid out on screen, not adapter positions; the lists here are short
     * enough that both agree.
     */
    private static View cell(RecyclerView list, int position, int id) {
        return list.getChildAt(position).findViewById(id);
    }

    private static boolean thumbShown(RecyclerView grid, int position) {
        // The child count is checked first because getChildAt returns null past the last laid-out
        // row; the drawable is set only once the thumbnail has loaded.
        return grid.getChildCount() > position && ((ImageView) cell(grid, position, R.id.imageView1)).getDrawable() != null;
    }

    @Test
    public void pickerListsTheAlbumsAndShowsTheChosenOnesImages() throws Exception {
        PicsSelectActivity picker = picker(MainActivity.EditMode.PHOTO_EDIT);
        RecyclerView albums = picker.findViewById(R.id.rvAlbum);
        RecyclerView grid = picker.findViewById(R.id.rvImageAlbum);
        // Camera comes first and is preselected, so the grid starts with its single red picture.
        waitFor(() -> albums.getChildCount() == 2 && thumbShown(grid, 0));
        assertEquals("Camera", ((TextView) cell(albums, 0, R.id.textView1)).getText().toString());
        assertEquals("Bluetooth", ((TextView) cell(albums, 1, R.id.textView1)).getText().toString());
        assertTrue(((CheckBox) cell(albums, 0, R.id.cbSelect)).isChecked());
        assertEquals(1, grid.getChildCount());

        // Tapping the Bluetooth row swaps the grid to its two files; the wait also needs the first
        // thumbnail drawn before its pixel is read.
        cell(albums, 1, R.id.clickableView).performClick();
        waitFor(() -> grid.getChildCount() == 2 && thumbShown(grid, 0));
        assertTrue(((CheckBox) cell(albums, 1, R.id.cbSelect)).isChecked());
        // Reads the decoded thumbnail itself, so the check fails if the grid still showed Camera's
        // red picture.
        int blue = ((BitmapDrawable) ((ImageView) cell(grid, 0, R.id.imageView1)).getDrawable()).getBitmap().getPixel(5, 5);
        assertEquals(Color.BLUE, blue);

        // The corrupt file shows no thumbnail: its tap only tells so.
        cell(grid, 1, R.id.clickableView).performClick();
        assertEquals(picker.getString(R.string.image_corrupted), ShadowToast.getTextOfLatestToast());
        // Nothing was started, so the corrupt file's tap neither crops nor opens an editor.
        assertNull(shadowOf(picker).getNextStartedActivity());
    }

    /** Picks the first picture and crops it; the picker gets the crop back, its file gone unless readable. */
    private static void crop(PicsSelectActivity picker, boolean readable) throws Exception {
        RecyclerView grid = picker.findViewById(R.id.rvImageAlbum);
        // Waits for the first cell's thumbnail, so the tap lands on a loaded picture: Camera's red
        // one.
        waitFor(() -> thumbShown(grid, 0));
        cell(grid, 0, R.id.clickableView).performClick();

        // The picker must have asked the cropper for a result; the same intent is used both to
        // build the cropper and to deliver the result back.
        ShadowActivity.IntentForResult crop = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        // button1 is the cropper's confirm action; it finishes with RESULT_OK and an intent naming
        // the cropped file.
        cropper.findViewById(android.R.id.button1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        Intent cropped = shadowOf(cropper).getResultIntent();
        // When readable is true, the || short-circuits and the file stays. Otherwise the cropped
        // file is deleted, and the assertion also proves it existed, so the picker then receives a
        // result whose file cannot be read.
        assertTrue(readable || new File(CropImage.getActivityResult(cropped).getUri().getPath()).delete());
        // Delivers the crop to the picker's onActivityResult as if the cropper had closed;
        // everything checked afterwards follows from this call.
        shadowOf(picker).receiveResult(crop.intent, Activity.RESULT_OK, cropped);
    }

    @Test
    public void pickedPictureIsCroppedCompressedAndOpenedInCutPaste() throws Exception {
        // BLUR_3D mode routes a cropped pick on to cut-paste.
        PicsSelectActivity picker = picker(MainActivity.EditMode.BLUR_3D);
        crop(picker, true);

        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(CutPasteActivity.class.getName(), next.getComponent().getClassName());
        // The picker finishes as soon as it hands the picture on.
        assertTrue(picker.isFinishing());
        CutPasteActivity cutPaste = Robolectric.buildActivity(CutPasteActivity.class, next).setup().get();
        ViewGroup main = cutPaste.findViewById(R.id.main_rel);
        // main_rel has two children once the picture is set up; index 1 is the CutView the cut is
        // drawn on.
        waitFor(() -> main.getChildCount() == 2);
        Bitmap shown = ((CutView) main.getChildAt(1)).getFinalBitmap();
        // The 100x80 crop is scaled to the 320 px screen width: factor 3.2, so 100 becomes 320 and
        // 80 becomes 256.
        assertEquals(320, shown.getWidth());
        assertEquals(256, shown.getHeight());
        // The centre (160, 128) is checked with a tolerance rather than for exact red, as the
        // picture has been cropped and compressed on the way.
        int pixel = shown.getPixel(160, 128);
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 235 && Color.blue(pixel) < 20);  // Camera's red picture
    }

    @Test
    public void aCropThatCannotBeReadIsToldAndThePickerStays() throws Exception {
        PicsSelectActivity picker = picker(MainActivity.EditMode.BLUR_3D);
        // The cropped file is deleted before the picker sees it, so reading it fails.
        crop(picker, false);
        assertEquals(picker.getString(R.string.generic_error_message), ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
    }

    @Test
    public void pencilModeHandsThePickToThePencilSketch() throws Exception {
        // Pencil mode sends the tapped picture on without the cropper.
        PicsSelectActivity picker = picker(MainActivity.EditMode.PENCIL_SKETCH);
        RecyclerView grid = picker.findViewById(R.id.rvImageAlbum);
        waitFor(() -> thumbShown(grid, 0));
        cell(grid, 0, R.id.clickableView).performClick();

        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(PencilSketchActivity.class.getName(), next.getComponent().getClassName());
        // The pencil screen gets isFromMain set and a one-entry tool_title array.
        assertTrue(next.getBooleanExtra("isFromMain", false));
        assertArrayEquals(new String[]{"CROP"}, next.getStringArrayExtra("tool_title"));
        // StorageUtils.lastImageUri records the picked file's URI: red.png, the first picture in
        // the preselected Camera album.
        assertEquals(Uri.fromFile(new File(dir, "red.png")), StorageUtils.lastImageUri);
        assertTrue(picker.isFinishing());
    }

    @Test
    public void upAndBackCloseThePicker() {
        PicsSelectActivity up = picker(MainActivity.EditMode.PHOTO_EDIT);
        // android.R.id.home is the action bar's up button.
        shadowOf(up).clickMenuItem(android.R.id.home);
        assertTrue(up.isFinishing());

        PicsSelectActivity back = picker(MainActivity.EditMode.PHOTO_EDIT);
        back.onBackPressed();
        assertTrue(back.isFinishing());
    }

    @Test
    public void pickerBackFromTheCropperHasOneSetOfBanners() {
        // The controller is kept, not just the activity, so the picker can be stopped and
        // restarted as when it returns from the cropper.
        ActivityController<PicsSelectActivity> controller = pickerController(MainActivity.EditMode.PHOTO_EDIT);
        HomeRun.idle(100);  // the banner's no-fill answer and the fallback banner
        ViewGroup ads = controller.get().findViewById(R.id.adView);
        // Banner count after the first load; the restart below must leave it unchanged, so onStart
        // must not add a second set.
        int banners = ads.getChildCount();
        controller.pause().stop().restart().resume();  // restart() runs onStart
        HomeRun.idle(100);
        assertEquals(banners, ads.getChildCount());
    }

    @Test
    public void theAdImageOffersTheAppShownAtEachTap() throws Exception {
        // HomeRun.houseAds fills ApiHolder's house-ad data; the finally clears both fields so
        // later tests start without it.
        HomeRun.houseAds(HomeRun.THREE_PROMOS);
        try {
            PicsSelectActivity picker = picker(MainActivity.EditMode.PHOTO_EDIT);
            for (int tap = 0; tap < 2; tap++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));  // past the ad image's tap guard
                picker.findViewById(R.id.imgAd).performClick();
                // Each tap opens a dialog whose cardopen starts a view intent; both taps must lead
                // to the same listing URI.
                ShadowDialog.getLatestDialog().findViewById(R.id.cardopen).performClick();
                assertEquals("https://play.google.com/store/apps/details?id=p.b", shadowOf(picker).getNextStartedActivity().getDataString());
            }
        } finally {
            ApiHolder.houseAds = null;
            ApiHolder.houseAdBanners = null;
        }
    }

    // ---- cut-paste ----

    private CutPasteActivity cutPaste;
    /**
     * Both fields are set by startCutPaste and are valid only after it; cutView is main_rel's
     * second child, the view the tools draw on.
     */
    private CutView cutView;

    /** Cut-paste with a 320x60 picture (screen-wide, so unscaled): red up to x 40, dark red (215) from there. */
    private void startCutPaste() throws Exception {
        Bitmap picture = picture(320, 60, Color.RED);
        // Columns 0..39 stay pure red and 40..319 become rgb(215, 0, 0): two reds 40 apart in the
        // red channel, which the colour tool's threshold checks rely on.
        for (int y = 0; y < 60; y++) for (int x = 40; x < 320; x++) picture.setPixel(x, y, Color.rgb(215, 0, 0));
        // CutPasteActivity is built without an intent, so the picture reaches it through this
        // static field.
        BitmapUtils.pendingBitmap = picture;
        cutPaste = Robolectric.buildActivity(CutPasteActivity.class).setup().get();
        ViewGroup main = cutPaste.findViewById(R.id.main_rel);
        // Waits until the preview (index 0) and the cut view (index 1) have been added.
        waitFor(() -> main.getChildCount() == 2);
        cutView = (CutView) main.getChildAt(1);
    }

    private void click(int id) {
        cutPaste.findViewById(id).performClick();
    }

    private void slide(int id, int progress) {
        ((SeekBar) cutPaste.findViewById(id)).setProgress(progress);
    }

    /** A finger stroke through the given points, as the window hands it to the view. */
    private static boolean stroke(View view, float... xy) {
        // All events share one timestamp, since only their order matters: down at the first point,
        // moves through the rest, up at the last. A single point gives just down and up.
        long t = SystemClock.uptimeMillis();
        boolean taken = view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < xy.length; i += 2) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
        // The view's answer to the down event: false means the touch is left for the parent, as in
        // zoom mode.
        return taken;
    }

    private int pixel(int x, int y) {
        // Reads the cut view's current result, so it reflects every tool applied so far.
        return cutView.getFinalBitmap().getPixel(x, y);
    }

    @Test
    public void brushToolsEraseRestoreUndoAndZoom() throws Exception {
        startCutPaste();
        slide(R.id.offsetSeekBar, 260);  // the brush 10 px below the finger
        click(R.id.eraseBtn);
        // Switching to the eraser keeps the offset already chosen.
        assertEquals(260, ((SeekBar) cutPaste.findViewById(R.id.offsetSeekBar)).getProgress());
        slide(R.id.widthSeekBar, 3);  // radius 5
        // Finger at (10, 0) puts the brush at (10, 10). (10, 13) is 3 px away and erased, (10, 17)
        // is 7 px away and kept, and (14, 14) is √32 ≈ 5.7 px away, past a round radius of 5.
        stroke(cutView, 10, 0);
        assertEquals(Color.TRANSPARENT, pixel(10, 10));
        assertEquals(Color.TRANSPARENT, pixel(10, 13));
        assertEquals(Color.RED, pixel(10, 17));
        assertEquals(Color.RED, pixel(14, 14));  // outside the round brush

        click(R.id.btn_brush);  // square brush
        // The square brush, centred at (30, 40), erases (33, 43), which is 3 px off on each axis.
        stroke(cutView, 30, 30);
        assertEquals(Color.TRANSPARENT, pixel(33, 43));
        click(R.id.undoBtn);
        // waitFor allows the bitmap to change after the click returns; the same holds for redo.
        waitFor(() -> pixel(33, 43) == Color.RED);
        click(R.id.redoBtn);
        waitFor(() -> pixel(33, 43) == Color.TRANSPARENT);

        click(R.id.restoreBtn);
        // The restore tool also keeps the 260 offset.
        assertEquals(260, ((SeekBar) cutPaste.findViewById(R.id.offsetSeekBar)).getProgress());
        // Restore shows the preview at index 0: the untouched source beneath the cut.
        CutView preview = (CutView) ((ViewGroup) cutPaste.findViewById(R.id.main_rel)).getChildAt(0);
        assertTrue(preview.isShown());
        assertEquals(Color.RED, preview.getFinalBitmap().getPixel(10, 10));  // the source where the cut is erased
        // The same stroke paints (10, 10) back from the source; (33, 43) lies outside this brush
        // and stays erased.
        stroke(cutView, 10, 0);
        assertEquals(Color.RED, pixel(10, 10));
        assertEquals(Color.TRANSPARENT, pixel(33, 43));

        click(R.id.zoomBtn);
        ViewGroup main = cutPaste.findViewById(R.id.main_rel);
        // In zoom mode the cut view leaves touches to main_rel, which moves instead.
        assertFalse(stroke(cutView, 34, 20));  // the cut view lets the finger through to the layout
        // A drag from (5, 5) to (15, 12) moves the layout by (10, 7).
        stroke(main, 5, 5, 15, 12);
        // Outside zoom mode, the stroke at (34, 20) would have erased (34, 30) through the 10 px
        // offset, yet that pixel is still red.
        assertEquals(Color.RED, pixel(34, 30));
        assertEquals(10f, main.getTranslationX(), 0.01f);
        assertEquals(7f, main.getTranslationY(), 0.01f);
    }

    @Test
    public void colourAndLassoToolsCutAndSaveHandsTheCutToFeather() throws Exception {
        startCutPaste();
        // The colour tool erases pixels close in colour to the one under the brush centre.
        click(R.id.targetAreaBtn);
        // 250, 10 less than the eraser's 260, puts the brush on the finger; the checks below read
        // the same row, y = 10.
        slide(R.id.offsetSeekBar, 250);
        slide(R.id.widthSeekBar, 3);
        stroke(cutView, 40, 10);  // dark red under the brush goes; red (40 away, threshold 30) stays
        assertEquals(Color.TRANSPARENT, pixel(42, 10));
        assertEquals(Color.RED, pixel(38, 10));
        slide(R.id.thresholdSeekBar, 35);  // threshold 45
        stroke(cutView, 40, 25);
        // The centre (40, 25) is dark red again; red now differs by 40, which is under 45, so (38,
        // 25) goes too.
        assertEquals(Color.TRANSPARENT, pixel(38, 25));

        // The lasso tool: a stroke closes an outline through its points.
        click(R.id.btn_extract);
        click(R.id.outside_cut_lay);  // keeps what is outside the outline
        // Square 60..75 × 40..55: outside mode erases its inside point (67, 47) and keeps (67, 35)
        // above it.
        stroke(cutView, 60, 40, 75, 40, 75, 55, 60, 55);
        assertEquals(Color.TRANSPARENT, pixel(67, 47));
        assertEquals(Color.rgb(215, 0, 0), pixel(67, 35));
        click(R.id.inside_cut_lay);  // keeps what is inside
        // Rectangle 5..70 × 5..58 is kept: x = 2 lies outside and goes, while x = 20, inside and
        // in the red columns, stays.
        stroke(cutView, 5, 5, 70, 5, 70, 58, 5, 58);
        assertEquals(Color.TRANSPARENT, pixel(2, 30));
        assertEquals(Color.RED, pixel(20, 30));

        // Taken before saving, so the handed-over bitmap can be compared with what the view
        // showed.
        Bitmap cut = cutView.getFinalBitmap();
        click(R.id.saveBtn);
        // sameAs compares size, config and pixels; save puts the cut in BitmapUtils.originalBitmap
        // for the feather screen.
        assertTrue(cut.sameAs(BitmapUtils.originalBitmap));
        assertEquals(FeatherActivity.class.getName(), shadowOf(cutPaste).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- feather ----

    @Test
    public void featherSoftensTheEdgeAndSaveOpensTheModesScreen() throws Exception {
        // The three modes feather can lead to, paired by index with the screen its save opens.
        MainActivity.EditMode[] modes = {MainActivity.EditMode.PHOTO_EDIT, MainActivity.EditMode.BLUR_3D, MainActivity.EditMode.BLUR_SHAPE};
        Class<?>[] screens = {ImageEditingActivity.class, ShapeBlurActivity.class, ShapeBwActivity.class};
        for (int i = 0; i < modes.length; i++) {
            MainActivity.editMode = modes[i];
            // A fresh, fully opaque 80x60 red picture each pass, handed over the way cut-paste's
            // save does.
            BitmapUtils.originalBitmap = picture(80, 60, Color.RED);
            ActivityController<FeatherActivity> controller = Robolectric.buildActivity(FeatherActivity.class).setup();
            // The second screen is turned (recreated from its saved state) first: it works the same.
            FeatherActivity feather = (i == 1 ? controller.recreate() : controller).get();
            // Lets the screen post its first image before it is read.
            shadowOf(Looper.getMainLooper()).idle();
            ImageView image = feather.findViewById(R.id.main_img);
            // Until a feather is chosen, the screen shows the very bitmap it was given.
            assertSame(BitmapUtils.originalBitmap, ((BitmapDrawable) image.getDrawable()).getBitmap());
            if (i == 0) {
                ((SeekBar) feather.findViewById(R.id.seek_bar)).setProgress(6);
                // Waits for a different bitmap: the feathered result replacing the original.
                waitFor(() -> image.getDrawable() != null && ((BitmapDrawable) image.getDrawable()).getBitmap() != BitmapUtils.originalBitmap);
                Bitmap soft = ((BitmapDrawable) image.getDrawable()).getBitmap();
                assertEquals(0, Color.alpha(soft.getPixel(5, 30)));  // a 6 px edge
                // x = 8 lies just inside the 6 px edge, so it is partly transparent; x = 40, the
                // centre, stays nearly opaque.
                int edge = Color.alpha(soft.getPixel(8, 30));
                assertTrue(String.valueOf(edge), edge > 0 && edge < 250);
                assertTrue(Color.alpha(soft.getPixel(40, 30)) >= 250);
            }
            // Cleared so the assertion after save proves that the save itself set it.
            BitmapUtils.selectedBitmap = null;
            feather.findViewById(R.id.save_layout).performClick();
            // peek leaves the intent in place for the get below; the wait allows the start to come
            // after the click returns.
            waitFor(() -> shadowOf(feather).peekNextStartedActivity() != null);
            assertNotNull(BitmapUtils.selectedBitmap);
            assertEquals(screens[i].getName(), shadowOf(feather).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aFeatherWiderThanThePictureAllowsKeepsThePictureAndSaysSo() throws Exception {
        // 80x40: the short side is 40 px, so a feather of 20 reaches the centre from both edges.
        BitmapUtils.originalBitmap = picture(80, 40, Color.RED);
        FeatherActivity feather = Robolectric.buildActivity(FeatherActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((SeekBar) feather.findViewById(R.id.seek_bar)).setProgress(20);  // half of the 40 px side
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(feather.getString(R.string.generic_error_message), ShadowToast.getTextOfLatestToast());
        ImageView image = feather.findViewById(R.id.main_img);
        // The screen still shows the original bitmap object, not a softened copy.
        assertSame(BitmapUtils.originalBitmap, ((BitmapDrawable) image.getDrawable()).getBitmap());
    }
}
