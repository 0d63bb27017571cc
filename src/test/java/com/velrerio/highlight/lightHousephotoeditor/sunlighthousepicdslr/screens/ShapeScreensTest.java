/*
 * Exercises the two shape screens, Blur 3D and B&W, on an 80x64 striped picture. open() sets the
 * mode and BitmapUtils.selectedBitmap, builds the screen and waits for its BlurView; pixel() reads
 * the result bitmap's middle row, so stripe and ring colours can be checked by column. The stub
 * content server, started before every test, supplies the "more shapes" list and files. Downloaded
 * shapes are stored as rows through BlurShapeDao and BwShapeDao, which tests also write to
 * directly to decide what the server still has to offer. One test swaps RetrofitClient's static
 * client by reflection and clears it in finally.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.AppController;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.R;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.ImageViewActivity;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.MainActivity;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.PicsSelectActivity;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.ShapeBlurActivity;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.ShapeBwActivity;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.core.ImageFiltersTest;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.RetrofitClient;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.dao.BlurShapeDao;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.dao.BwShapeDao;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.ShapeConstants;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.ShapeResponse;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.ApiHolder;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.BitmapUtils;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.views.BlurView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.ResponseBody;
import stubs.server.ContentServer;

/**
 * Blur 3D and B&W shape, each started as feather hands the picture over (BitmapUtils.selectedBitmap), with the
 * content server behind "more shapes". The screen is 80 px wide, so the 80x64 picture keeps its size; the built-in
 * shapes are a disc (mask) under a square ring 8 px wide (drawn on top), centred: x 8..72.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w80dp-h160dp", shadows = ImageFiltersTest.ShadowBlur.class)
public class ShapeScreensTest {
    /**
     * The two stripe colours of picture().
     */
    private static final int RED = Color.RED, BLUE = Color.BLUE;
    /**
     * Ring colours of the first and second built-in shapes, read at x = 12, inside the ring's left
     * side (x 8..16).
     */
    private static final int RING_1 = Color.rgb(220, 60, 60), RING_2 = Color.rgb(60, 160, 220);
    /**
     * Prefix of the stub server's shape files; stored rows are built as prefix, id and a file
     * name.
     */
    private static final String SHAPES = "http://assets.example/BlurShape/";

    /** Before each test: a server that another test run on this machine started may have gone with it. */
    @Before
    public void startServer() {
        ContentServer.start();
    }

    /** An 80x64 picture of vertical stripes 4 px wide: red from x = 0, blue from x = 4, ... */
    private static Bitmap picture() {
        Bitmap picture = Bitmap.createBitmap(80, 64, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 80; x++) {
            for (int y = 0; y < 64; y++) {
                // x / 4 % 2 picks the stripe: x 0..3 gives 0 (red), x 4..7 gives 1 (blue). So x =
                // 40 (stripe 10) is red, while 44 (stripe 11) and 4 are blue.
                picture.setPixel(x, y, x / 4 % 2 == 0 ? RED : BLUE);
            }
        }
        return picture;
    }

    /** Lets the main thread (and background work) run until done holds (10 s at most). */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each pass advances 100 ms of main-looper time and sleeps 10 ms of real time; the method
        // never asserts, so callers check the outcome themselves.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** The screen in its mode, given the picture, once it shows the first shape. */
    private static <T extends AppCompatActivity> T open(Class<T> screen, Bitmap picture) throws InterruptedException {
        // The blur screen gets BLUR_3D; the other screen gets BLUR_SHAPE.
        MainActivity.editMode = screen == ShapeBlurActivity.class ? MainActivity.EditMode.BLUR_3D : MainActivity.EditMode.BLUR_SHAPE;
        // Set before building because the screen reads it as it starts; null leads to the no-image
        // panel.
        BitmapUtils.selectedBitmap = picture;
        T activity = Robolectric.buildActivity(screen).setup().get();
        ViewGroup motion = activity.findViewById(R.id.viewMotion);
        View noImage = activity.findViewById(R.id.relNoImage);
        // Either outcome ends the wait: the BlurView added to viewMotion, or the no-image panel
        // shown.
        waitFor(() -> motion.getChildCount() > 0 || noImage.getVisibility() == View.VISIBLE);
        return activity;
    }

    private static BlurView shapeView(Activity activity) {
        // The shape view is viewMotion's first child and exists only after open's wait.
        return (BlurView) ((ViewGroup) activity.findViewById(R.id.viewMotion)).getChildAt(0);
    }

    private static int pixel(Activity activity, int x) {
        // Row 32 is the picture's middle (64 / 2), inside the shape's disc.
        return shapeView(activity).getResultBitmap().getPixel(x, 32);
    }

    /** Taps the shape at position in the bar (scrolled to it first: the bar is narrow). */
    private static void tapBar(Activity activity, int position) throws InterruptedException {
        RecyclerView bar = activity.findViewById(R.id.recyclerViewShape);
        // scrollToPosition only requests a scroll; the holder stays null until layout binds the
        // row, which the wait allows for.
        bar.scrollToPosition(position);
        waitFor(() -> bar.findViewHolderForAdapterPosition(position) != null);
        ((ViewGroup) bar.findViewHolderForAdapterPosition(position).itemView).getChildAt(0).performClick();
    }

    private static RecyclerView grid(AppCompatActivity activity) throws InterruptedException {
        // The grid exists only once the more-shapes answer is shown, so findViewById returns null
        // until then.
        activity.findViewById(R.id.moreShapeView).performClick();
        waitFor(() -> activity.findViewById(R.id.shapeRecyclerView) != null);
        return activity.findViewById(R.id.shapeRecyclerView);
    }

    private static void saveBlurShape(AppCompatActivity activity, int id) {
        // Argument order is id, thumb, frame, shape.
        new BlurShapeDao().saveBlurShape(activity, id, SHAPES + id + "/thumb.png", SHAPES + id + "/frame.png", SHAPES + id + "/shape.png");
    }

    private static MotionEvent touch(int action, float... xs) {
        // One pointer per x value, with ids 0, 1, … and every finger at y = 32.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 32;
        }
        // The pointer count is xs.length, so each action must list every finger still down, as the
        // pinch below does.
        return MotionEvent.obtain(0, 0, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    // --- the picture in the shape ---

    @Test
    public void blur3dShowsThePictureSharpInTheFirstShapeOverABlurredCopy() throws Exception {
        ShapeBlurActivity activity = open(ShapeBlurActivity.class, picture());
        // x = 40 is a red stripe and 44 a blue one, both sharp inside the disc.
        assertEquals(RED, pixel(activity, 40));
        assertEquals(BLUE, pixel(activity, 44));
        // x = 12 lies on the ring drawn over the picture.
        assertEquals(RING_1, pixel(activity, 12));
        // x = 4 lies outside the disc, where the blurred copy mixes the stripes, so both red and
        // blue rise above 60.
        int outside = pixel(activity, 4);
        assertTrue(Color.red(outside) > 60 && Color.blue(outside) > 60);
    }

    @Test
    public void bwShapeShowsThePictureInTheFirstShapeOverAGreyCopy() throws Exception {
        ShapeBwActivity activity = open(ShapeBwActivity.class, picture());
        assertEquals(RED, pixel(activity, 40));
        assertEquals(RING_1, pixel(activity, 12));
        int outside = pixel(activity, 4);
        // Grey means all three channels are equal.
        assertEquals(Color.red(outside), Color.green(outside));
        assertEquals(Color.green(outside), Color.blue(outside));
    }

    @Test
    public void theShapeBarChangesTheShape() throws Exception {
        ShapeBwActivity activity = open(ShapeBwActivity.class, picture());
        // The second shape in the bar; its ring colour appears at the same x.
        tapBar(activity, 1);
        waitFor(() -> pixel(activity, 12) == RING_2);
        assertEquals(RING_2, pixel(activity, 12));
        // The picture inside stays put when only the shape changes.
        assertEquals(RED, pixel(activity, 40));
    }

    @Test
    public void thePictureMovesAndScalesInsideTheShape() throws Exception {
        ShapeBlurActivity activity = open(ShapeBlurActivity.class, picture());
        BlurView view = shapeView(activity);
        int outside = pixel(activity, 4);
        // A one-finger drag of +4 px: x = 40 then shows source x 36 (stripe 9, blue) and x = 44
        // shows source x 40 (stripe 10, red).
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 40));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 44));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 44));
        assertEquals(BLUE, pixel(activity, 40));
        assertEquals(RED, pixel(activity, 44));

        // Two fingers about x = 40 (far apart: a pinch starts at 170 px) spreading from 340 to 680 px apart.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, -100));
        // POINTER_DOWN with index 1 shifted into the action: a second finger at 180 joins the
        // first at -100, 280 px apart, above the 170 px start.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, -100, 180));
        // 340 px apart, centred on x = 40.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, -130, 210));
        // 680 px apart, twice the previous spread, still centred on x = 40.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, -300, 380));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, -300, 380));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, -300));
        // x = 44 now shows blue rather than the red the drag alone left there, so the picture's
        // scale changed inside the shape.
        assertEquals(BLUE, pixel(activity, 44));
        // The blurred copy outside the shape does not move with the picture.
        assertEquals(outside, pixel(activity, 4));
    }

    @Test
    public void aShapeWhoseImagesFailToLoadLeavesTheShownShape() throws Exception {
        // A stored shape whose files the server no longer has: fourth in the bar, after the three built-in ones.
        new BlurShapeDao().saveBlurShape(RuntimeEnvironment.getApplication(), 9, "", SHAPES + "9/frame.png", SHAPES + "9/shape.png");
        // The B&W screen reads its own store, so the same row is written there too.
        new BwShapeDao().saveBwShape(RuntimeEnvironment.getApplication(), 9, "", SHAPES + "9/frame.png", SHAPES + "9/shape.png");
        for (Class<? extends AppCompatActivity> screen : List.of(ShapeBlurActivity.class, ShapeBwActivity.class)) {
            AppCompatActivity activity = open(screen, picture());
            tapBar(activity, 3);
            // A second of looper time lets the downloads fail before the checks.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            // The first shape's ring is still shown and the progress bar is hidden.
            assertEquals(RING_1, pixel(activity, 12));
            assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        }
    }

    @Test
    public void aFirstShapeThatFailsToLoadLeavesTheScreenUsable() throws Exception {
        // The first shape's two images: Blur 3D's overlay and mask, then B&W's shape and mask.
        List<List<String>> lists = List.of(ShapeConstants.overlayList, ShapeConstants.maskList, ShapeConstants.bwShapeList, ShapeConstants.maskShapeList);
        // Each pass breaks the first entry of one list, i.e. one image of the first shape.
        for (int i = 0; i < 4; i++) {
            ShapeConstants.init();
            // A built-in path that does not load, so the screen's first shape fails.
            lists.get(i).set(0, "assets://builtin/none.png");
            BitmapUtils.selectedBitmap = picture();
            // The first two lists belong to Blur 3D, the last two to B&W.
            Class<? extends AppCompatActivity> screen = i < 2 ? ShapeBlurActivity.class : ShapeBwActivity.class;
            AppCompatActivity activity = Robolectric.buildActivity(screen).setup().get();
            // Checked right after setup: the progress bar must already be hidden, so a failed load
            // does not leave it showing.
            assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        }
    }

    @Test
    public void aRecreatedScreenShowsTheShapeAgain() throws Exception {
        for (Class<? extends AppCompatActivity> screen : List.of(ShapeBlurActivity.class, ShapeBwActivity.class)) {
            BitmapUtils.selectedBitmap = picture();
            // recreate() rebuilds the screen from its saved state after the first setup; the new
            // instance must set up its shape again.
            AppCompatActivity activity = Robolectric.buildActivity(screen).setup().recreate().get();
            ViewGroup motion = activity.findViewById(R.id.viewMotion);
            waitFor(() -> motion.getChildCount() > 0);
            assertEquals(RING_1, pixel(activity, 12));
        }
    }

    // --- more shapes from the content server ---

    @Test
    public void moreShapesCanBeAskedForAgainAfterAnErrorAnswerOrANetworkDrop() throws Exception {
        ShapeBlurActivity activity = open(ShapeBlurActivity.class, picture());
        View progress = activity.findViewById(R.id.progressBar);
        // The server answers 503 (no body).
        Field client = RetrofitClient.class.getDeclaredField("retrofit");
        client.setAccessible(true);
        // A Retrofit from getClient's builder, but with an OkHttp client whose interceptor never
        // calls chain.proceed, so every request gets 503 with an empty body.
        client.set(null, RetrofitClient.getClient().newBuilder().client(new OkHttpClient.Builder().addInterceptor(chain -> new okhttp3.Response.Builder()
                .request(chain.request()).protocol(Protocol.HTTP_1_1).code(503).message("Unavailable").body(ResponseBody.create(null, "")).build()).build()).build());
        try {
            activity.findViewById(R.id.moreShapeView).performClick();
            // The wait ends once the progress bar is hidden again after the error.
            waitFor(() -> progress.getVisibility() == View.GONE);
        } finally {
            // Reset in finally, so a failing wait does not leave the 503 client in place.
            client.set(null, null);
        }
        assertEquals(View.GONE, progress.getVisibility());
        // The shapes come, but the network is gone before the grid opens.
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Saved so the network can be restored after the drop.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        activity.findViewById(R.id.moreShapeView).performClick();
        // Dropped right after the click, before the answer is handled; this yields the no-internet
        // toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        waitFor(() -> activity.getString(R.string.no_internet_message).equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // With the network back, asking again opens the grid with the server's two shapes, neither
        // of them held.
        assertEquals(2, grid(activity).getAdapter().getItemCount());
    }

    @Test
    public void moreShapesAsksOnlyForTheShapesNotHeld() throws Exception {
        ShapeBwActivity activity = open(ShapeBwActivity.class, picture());
        // Holding id 2 leaves only id 1 to offer; the thumb and file values are never loaded here.
        new BwShapeDao().saveBwShape(activity, 2, "thumb", "frame", "shape");
        assertEquals(1, grid(activity).getAdapter().getItemCount());
        // The answer kept in ApiHolder also lists only id 1.
        assertEquals(1, ApiHolder.bwShapeData.getShapes().get(0).getId());
        // Back closes the grid and stays.
        activity.onBackPressed();
        // Idles so that the grid's removal is applied before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.findViewById(R.id.shapeRecyclerView));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aTappedGridShapeIsDownloadedSavedAndApplied() throws Exception {
        ShapeBlurActivity activity = open(ShapeBlurActivity.class, picture());
        // Holding shape 2 leaves shape 1 as the grid's only item.
        saveBlurShape(activity, 2);
        RecyclerView grid = grid(activity);
        assertEquals(1, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Confirms the download in the dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.cardopen).performClick();
        // The server's shape 1: a disc mask under a ring (220, 40, 40) at x 13..18; no built-in square ring at x 8..16.
        int ring = Color.rgb(220, 40, 40);
        // Waited on because the download, save and apply finish after the tap.
        waitFor(() -> pixel(activity, 15) == ring);
        assertEquals(ring, pixel(activity, 15));
        assertNotEquals(RING_1, pixel(activity, 12));
        // Index 1 is the row the download saved, after shape 2's row written first.
        ShapeResponse.ShapeItem row = new BlurShapeDao().loadBlurShapes(activity).get(1);
        // The row's getters in order id, thumb, shape, frame; each file path is the prefix plus
        // the id and a name.
        assertEquals(Arrays.asList(1, SHAPES + "1/thumb.png", SHAPES + "1/shape.png", SHAPES + "1/frame.png"),
                Arrays.asList(row.getShapeId(), row.getThumb(), row.getShape(), row.getFrame()));
        // Five bar entries: three built-in shapes plus the two stored rows.
        assertEquals(5, ((RecyclerView) activity.findViewById(R.id.recyclerViewShape)).getAdapter().getItemCount());

        // The saved row, picked from the bar later, gives the same shape.
        tapBar(activity, 0);
        waitFor(() -> pixel(activity, 12) == RING_1);
        tapBar(activity, 4);
        waitFor(() -> pixel(activity, 15) == ring);
        assertEquals(ring, pixel(activity, 15));
    }

    @Test
    public void moreShapesWithNothingNewShowsTheNoDataDialog() throws Exception {
        ShapeBwActivity activity = open(ShapeBwActivity.class, picture());
        new BwShapeDao().saveBwShape(activity, 1, "thumb", "frame", "shape");
        // Both server shapes are now held, so nothing is new.
        new BwShapeDao().saveBwShape(activity, 2, "thumb", "frame", "shape");
        activity.findViewById(R.id.moreShapeView).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title);
        // The title joins "Shapes", two spaces and no_data_title.
        assertEquals("Shapes  " + activity.getString(R.string.no_data_title), title.getText().toString());
    }

    @Test
    public void moreShapesOfflineSaysSo() throws Exception {
        ShapeBlurActivity activity = open(ShapeBlurActivity.class, picture());
        // Leaves the device with no active network.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.moreShapeView).performClick();
        // Checked with no wait: the offline answer comes within the click.
        assertEquals(activity.getString(R.string.no_internet_message), ShadowToast.getTextOfLatestToast());
    }

    // --- save, change photo, back (each screen has its own code for these) ---

    @Test
    public void saveWritesTheJpegInTheModesFolderAndOpensTheViewer() throws Exception {
        // Mounted external storage lets the save write to the public Pictures folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (Class<? extends AppCompatActivity> screen : List.of(ShapeBlurActivity.class, ShapeBwActivity.class)) {
            AppCompatActivity activity = open(screen, picture());
            activity.findViewById(R.id.imgSave).performClick();
            // peek leaves the intent in place for the get on the next line.
            waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
            Intent viewer = shadowOf(activity).getNextStartedActivity();
            assertEquals(ImageViewActivity.class.getName(), viewer.getComponent().getClassName());
            // The viewer receives the saved file's path as imgFilePath.
            File saved = new File(viewer.getStringExtra("imgFilePath"));
            String mode = activity.getString(screen == ShapeBlurActivity.class ? R.string.blur_3d : R.string.txt_shape);
            // The folder under Pictures is named appKey, an underscore, then the mode's string.
            assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), AppController.appKey + "_" + mode),
                    saved.getParentFile());
            assertTrue(saved.getName().endsWith(".jpg"));
            Bitmap written = BitmapFactory.decodeFile(saved.getPath());
            // A width of 80 means the picture is saved at its own size.
            assertEquals(80, written.getWidth());
            int centre = written.getPixel(40, 32);
            // The centre (40, 32) is a red stripe inside the shape; requiring red above twice blue
            // allows for JPEG colour drift.
            assertTrue(Color.red(centre) > 2 * Color.blue(centre));
        }
    }

    @Test
    public void withoutAPictureTheScreenLeadsBackToThePicker() throws Exception {
        // Storage permissions are granted before the tap on the no-image panel, which here leads
        // to the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (Class<? extends AppCompatActivity> screen : List.of(ShapeBlurActivity.class, ShapeBwActivity.class)) {
            // A null picture makes open wait for the no-image panel instead of a shape view.
            AppCompatActivity activity = open(screen, null);
            activity.findViewById(R.id.relNoImage).performClick();
            Intent picker = shadowOf(activity).getNextStartedActivity();
            assertEquals(PicsSelectActivity.class.getName(), picker.getComponent().getClassName());
            // The flags are compared as a whole, so no other flag may be set.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, picker.getFlags());
            // The screen also resets the mode to PHOTO_EDIT.
            assertEquals(MainActivity.EditMode.PHOTO_EDIT, MainActivity.editMode);
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        for (Class<? extends AppCompatActivity> screen : List.of(ShapeBlurActivity.class, ShapeBwActivity.class)) {
            AppCompatActivity activity = open(screen, picture());
            // Back asks first: the screen stays until the dialog's cardopen confirms.
            activity.onBackPressed();
            assertFalse(activity.isFinishing());
            ShadowDialog.getLatestDialog().findViewById(R.id.cardopen).performClick();
            assertTrue(activity.isFinishing());
        }
    }
}
