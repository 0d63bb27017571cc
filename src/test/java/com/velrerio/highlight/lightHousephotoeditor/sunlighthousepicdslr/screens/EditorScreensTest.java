/*
 * Drives the photo editor and the save screen after it under Robolectric with native graphics.
 * Each test puts a bitmap in the static BitmapUtils fields these screens read as they start,
 * builds the activity, then taps views and checks what the screens show, what they write to
 * storage or which activity they start next. Saving runs on other threads, so tests poll with
 * waitFor, which keeps the paused main looper moving until the started intent or the dialog change
 * appears. Statics such as editMode, effectClickCount and FileProvider's root cache outlive one
 * activity, so grantStorage resets them before every test. EditorToolsTest imports the static
 * helpers and reuses grantStorage as its own setup.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.AppController;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.R;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.FullScreenAdRoundRect;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.ImageEditingActivity;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.ImageViewActivity;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.MainActivity;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.PhotoSaveActivity;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.ads.AdManager;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.AdResponse;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.ShapeConstants;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.ApiHolder;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.BitmapHolder;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.BitmapUtils;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.FilterConfigs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.wysaid.view.ImageGLSurfaceView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The photo editor and its save screen, each started with the picture the screen before hands on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorScreensTest {

    /**
     * Makes a plain 60 by 80 bitmap of one colour. ARGB_8888 keeps the exact colour, so later
     * sameAs and getPixel checks compare true values.
     */
    static Bitmap picture(int color) {
        Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** Runs the main thread's work, a frame's time on, so that views shown meanwhile are laid out. */
    static void idle() {
        // idleFor moves the paused main looper's clock 20 ms on and runs every task due by then,
        // including posted layout passes and delays within that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Lets the main thread run what other threads hand it until done holds (20 s at most). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The deadline uses the wall clock because the awaited work runs on real background
        // threads. Each round runs the looper, then sleeps 20 ms so those threads have time to
        // post back.
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        // Checked once more after the loop so that a timeout fails here, at the wait, rather than
        // at a later assertion.
        assertTrue(done.getAsBoolean());
    }

    /** Slides bar to progress and lets go. */
    static void release(SeekBar bar, int progress) {
        // setProgress alone fires only onProgressChanged. Screens that act when the thumb is let
        // go also need onStopTrackingTouch, so the listener kept by the shadow is called with it
        // directly.
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idle();
    }

    static Bitmap shown(ImageView view) {
        // Casts the drawable, so an ImageView holding any drawable other than a BitmapDrawable
        // throws ClassCastException, and one holding none throws NullPointerException.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** Taps an item of a strip or grid, on the view of it that takes taps. */
    static void tap(RecyclerView list, int position) {
        // Scrolling first makes sure a view holder is bound for the position, and the idle lets
        // that layout pass run. Without it, findViewHolderForAdapterPosition returns null for an
        // off-screen item and the click throws NullPointerException.
        list.scrollToPosition(position);
        idle();
        clickable(list.findViewHolderForAdapterPosition(position).itemView).performClick();
        idle();
    }

    private static View clickable(View view) {
        // Searches depth first for the first view that has a click listener. The loop stops once
        // the current view has one or is not a group. For example, an item whose root has no
        // listener but whose second child has one returns that child. If no view has a listener,
        // the item root comes back and its click does nothing.
        for (int i = 0; !view.hasOnClickListeners() && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View child = clickable(((ViewGroup) view).getChildAt(i));
            if (child.hasOnClickListeners()) {
                return child;
            }
        }
        return view;
    }

    /** The "yes" card of the confirm dialog shown last. */
    static void answerYes() {
        // Throws NullPointerException if no dialog has been shown yet or the latest one has no
        // view with id cardopen.
        ShadowDialog.getLatestDialog().findViewById(R.id.cardopen).performClick();
        idle();
    }

    /** What the renderer stand-in was handed (field filterConfig or filterIntensity). */
    static Object rendered(ImageGLSurfaceView view, String field) throws ReflectiveOperationException {
        // The field is read by reflection, so the name passed in must match the private field
        // exactly. Any other name throws NoSuchFieldException.
        Field f = ImageGLSurfaceView.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(view);
    }

    /** FileProvider keeps the roots it has read in a static map, while each test has storage folders of its own. */
    static void forgetFileProviderRoots() {
        try {
            // The name sCache must match FileProvider's private field. Because the field is
            // static, get(null) reads it without an instance.
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // A reflection failure becomes an AssertionError, so setup fails at once instead of
            // going on with roots from an earlier test.
            throw new AssertionError(e);
        }
    }

    @Before
    public void grantStorage() {
        // Cleared before anything in the test builds a FileProvider URI.
        forgetFileProviderRoots();
        // Both storage permissions are granted so that screens checking them go straight on to
        // saving. The permission test revokes them again itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A mounted state makes the external-storage paths usable for the writes these tests
        // check.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // as on a device, Pictures lies in the external storage (where the FileProvider's external-path points)
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Mode and ad counter are statics that persist between tests in one process, so every test
        // starts counting effect taps from zero in photo-edit mode.
        MainActivity.editMode = MainActivity.EditMode.PHOTO_EDIT;
        AdManager.effectClickCount = 0;
    }

    @Test
    public void editorStartsWithFeatherPictureAndShowsToolBar() {
        // The picture is set before setup runs. The editor is expected to pass this same instance
        // on to BitmapHolder.tempBitmap, not a copy.
        Bitmap fromFeather = picture(Color.RED);
        BitmapUtils.selectedBitmap = fromFeather;
        ImageEditingActivity editor = Robolectric.buildActivity(ImageEditingActivity.class).setup().get();
        idle();

        assertSame(fromFeather, BitmapHolder.tempBitmap);
        assertNotNull(((ImageView) editor.findViewById(R.id.myTouchView1)).getDrawable());
        assertEquals(View.GONE, editor.findViewById(R.id.relNoImage).getVisibility());
        RecyclerView toolBar = editor.findViewById(R.id.recyclerViewBottom);
        // The bottom bar has 15 tools. EditorToolsTest taps positions 0 to 14.
        assertEquals(15, toolBar.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, toolBar.getVisibility());
    }

    @Test
    public void doneSavesTheJpegThenHandsItToPhotoSaveWhichShowsIt() throws Exception {
        BitmapUtils.selectedBitmap = picture(Color.BLUE);
        // Cleared so that, after saving, currentBitmap can only hold what the editor itself put
        // there.
        BitmapUtils.currentBitmap = null;
        ImageEditingActivity editor = Robolectric.buildActivity(ImageEditingActivity.class).setup().get();
        idle();
        // The tap starts a save that runs off the main thread.
        editor.findViewById(R.id.donetext).performClick();
        // Because of that, the test waits for the next started intent rather than running the
        // looper once.
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);

        // handed on once written: the JPEG is whole when the save screen is asked for
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(PhotoSaveActivity.class.getName(), next.getComponent().getClassName());
        // The path comes from the imgFilePath extra. The next two checks expect the file inside
        // Pictures, in a folder named appKey, an underscore, then the photo_editor string.
        File saved = new File(next.getStringExtra("imgFilePath"));
        assertEquals(AppController.appKey + "_" + editor.getString(R.string.photo_editor), saved.getParentFile().getName());
        assertEquals(Environment.DIRECTORY_PICTURES, saved.getParentFile().getParentFile().getName());
        View canvas = editor.findViewById(R.id.stickerView);
        // Decoding fills outMimeType from the file's own header, so this checks that the bytes
        // really are JPEG, whatever the file is called.
        BitmapFactory.Options jpeg = new BitmapFactory.Options();
        BitmapFactory.decodeFile(saved.getPath(), jpeg);
        assertEquals("image/jpeg", jpeg.outMimeType);
        // The saved image is as wide as the sticker canvas view, so the save renders that view at
        // its laid-out size.
        assertEquals(canvas.getWidth(), BitmapFactory.decodeFile(saved.getPath()).getWidth());

        Bitmap fromEditor = BitmapUtils.currentBitmap;
        // The save screen is built from the very intent the editor sent, so its extras are exactly
        // what was handed on.
        PhotoSaveActivity save = Robolectric.buildActivity(PhotoSaveActivity.class, next).setup().get();
        idle();
        // The save screen shows the editor's currentBitmap instance itself, not a copy of it.
        assertSame(fromEditor, shown(save.findViewById(R.id.myTouchView1)));
    }

    @Test
    public void editorKeepsOneBannerOverRestartsAndIsSetUpAgainWhenRecreated() {
        BitmapUtils.selectedBitmap = picture(Color.BLUE);
        // setup runs create, start, postCreate, resume and visible in that order.
        ActivityController<ImageEditingActivity> controller = Robolectric.buildActivity(ImageEditingActivity.class).setup();
        idle();
        ViewGroup banners = controller.get().findViewById(R.id.adView);
        // The banner count after the first start. Going through a restart must not add more
        // banners.
        int shown = banners.getChildCount();
        assertTrue(shown > 0);
        // A full pause, stop, restart and resume cycle on the same instance, with no recreation.
        controller.pause().stop().restart().resume();
        idle();
        assertEquals(shown, banners.getChildCount());

        // recreate destroys the activity and builds a new instance, so its views are fetched fresh
        // from get() instead of reusing the earlier references.
        RecyclerView toolBar = controller.recreate().get().findViewById(R.id.recyclerViewBottom);
        idle();
        assertEquals(15, toolBar.getAdapter().getItemCount());
    }

    @Test
    public void doneWithoutStoragePermissionShowsNoSavingDialogWhileItIsAsked() {
        // Denied after the @Before grant, so the editor has to ask for permission instead of
        // saving.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BitmapUtils.selectedBitmap = picture(Color.BLUE);
        ImageEditingActivity editor = Robolectric.buildActivity(ImageEditingActivity.class).setup().get();
        idle();
        editor.findViewById(R.id.donetext).performClick();
        idle();
        // Only the first permission of the last request is checked.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(editor).getLastRequestedPermission().requestedPermissions[0]);
        // Passes if no dialog exists at all, or if the latest one is not showing.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backClosesTheOpenPanelThenAsksBeforeLeaving() {
        BitmapUtils.selectedBitmap = picture(Color.BLUE);
        ImageEditingActivity editor = Robolectric.buildActivity(ImageEditingActivity.class).setup().get();
        idle();
        // Tool 3 opens a panel whose container is layout_bg.
        tap(editor.findViewById(R.id.recyclerViewBottom), 3);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.layout_bg).getVisibility());

        // The first back press closes the panel and shows the bar again. It does not ask to leave
        // yet.
        editor.findViewById(R.id.backbutton).performClick();
        assertEquals(View.GONE, editor.findViewById(R.id.layout_bg).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.recyclerViewBottom).getVisibility());

        // With no panel open, back shows the confirm dialog, and answering yes finishes the
        // editor.
        editor.findViewById(R.id.backbutton).performClick();
        answerYes();
        assertTrue(editor.isFinishing());
    }

    /**
     * Builds the save screen directly, as the editor would start it, with currentBitmap holding
     * the picture. The path extra does not have to point at a real file for the screen to start.
     */
    private static PhotoSaveActivity photoSave(Bitmap fromEditor) {
        BitmapUtils.currentBitmap = fromEditor;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoSaveActivity.class).putExtra("imgFilePath", "/saved.jpg");
        PhotoSaveActivity save = Robolectric.buildActivity(PhotoSaveActivity.class, intent).setup().get();
        idle();
        return save;
    }

    @Test
    public void photoSaveAppliesTheChosenEffectAtTheSliderIntensityAndBackStepsOut() throws Exception {
        Bitmap fromEditor = picture(Color.GREEN);
        PhotoSaveActivity save = photoSave(fromEditor);
        // Picks group 1 of the effect strip, then item 1 in that group. The expected config is
        // found by looking up filterGroups.get(1).get(1) in FilterConfigs.configs.
        tap(save.findViewById(R.id.recyclerViewEffect), 1);
        tap(save.findViewById(R.id.recyclerViewEffectSub), 1);

        ImageGLSurfaceView renderer = save.findViewById(R.id.imageGlSurfaceView);
        assertEquals(FilterConfigs.configs[ShapeConstants.filterGroups.get(1).get(1)], rendered(renderer, "filterConfig"));
        assertEquals(View.VISIBLE, save.findViewById(R.id.layAdjustOpacity).getVisibility());
        // The preview is a different bitmap object with exactly the same pixels as the picture
        // handed on.
        Bitmap preview = shown(save.findViewById(R.id.myTouchView1));
        assertNotSame(fromEditor, preview);
        assertTrue(fromEditor.sameAs(preview));
        // Progress 200 gives intensity 2.0, and in EditorToolsTest progress 50 gives 0.5, so
        // intensity is expected to be progress divided by 100.
        release(save.findViewById(R.id.adjustOpacity), 200);
        assertEquals(2.0f, rendered(renderer, "filterIntensity"));

        // The first back press leaves the sub-list for the group strip. The second one asks before
        // leaving.
        save.onBackPressed();
        assertEquals(View.VISIBLE, save.findViewById(R.id.layoutEffect).getVisibility());
        assertEquals(View.GONE, save.findViewById(R.id.layoutEffectSub).getVisibility());
        save.onBackPressed();
        answerYes();
        assertTrue(save.isFinishing());
    }

    @Test
    public void photoSaveWritesTheJpegAndOpensTheViewerWithIt() throws Exception {
        PhotoSaveActivity save = photoSave(picture(Color.GREEN));
        // The tap starts a write on another thread, and the viewer is started only after that
        // write.
        save.findViewById(R.id.imgSave).performClick();
        waitFor(() -> shadowOf(save).peekNextStartedActivity() != null);

        Intent viewer = shadowOf(save).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), viewer.getComponent().getClassName());
        Bitmap written = BitmapFactory.decodeFile(viewer.getStringExtra("imgFilePath"));
        // The written image is as wide as the laid-out photoView.
        assertEquals(save.findViewById(R.id.photoView).getWidth(), written.getWidth());
        // Only the centre pixel is tested, with loose bounds of green above 200 and red below 50,
        // because JPEG compression shifts exact colour values.
        int centre = written.getPixel(written.getWidth() / 2, written.getHeight() / 2);
        assertTrue(Color.green(centre) > 200 && Color.red(centre) < 50);

        // tapped again while that save still holds: no save starts, so no dialog is left up
        save.findViewById(R.id.imgSave).performClick();
        // The latest dialog is still the first save's, now dismissed. A second save would have
        // shown a new one.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void photoSaveThatCannotWriteClosesTheDialogSaysSoAndOpensNoViewer() throws Exception {
        PhotoSaveActivity save = photoSave(picture(Color.GREEN));
        // a file where the save's folder goes, so the JPEG cannot be written
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                AppController.appKey + "_" + save.getString(R.string.photo_editor));
        // The parent folders are made so that only the last path element becomes a plain file,
        // which blocks the save folder from being created there.
        folder.getParentFile().mkdirs();
        // createNewFile returns false if something already exists at that path, so this also
        // proves the path was free.
        assertTrue(folder.createNewFile());

        save.findViewById(R.id.imgSave).performClick();
        // Waits for the progress dialog to close after the write fails.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(save.getString(R.string.generic_error_message), ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity returns null when nothing was started, so no viewer was opened.
        assertNull(shadowOf(save).getNextStartedActivity());
        // no save holds: a second tap starts one again
        save.findViewById(R.id.imgSave).performClick();
        // A new save shows its dialog at once after the tap, before any waiting.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Removes the blocking file at the end. This line is not reached if an assertion above
        // fails.
        folder.delete();
    }

    @Test
    public void photoSaveFullScreenAdTurnAfterAnInterstitialTurnOpensTheAd() {
        // The house banner list is swapped for an empty one while the screen runs and is put back
        // afterwards. The restore is skipped if a tap throws.
        ArrayList<AdResponse.BannerItem> banners = ApiHolder.houseAdBanners;
        ApiHolder.houseAdBanners = new ArrayList<>();
        // Both fullScreenAdType and effectClickCount are set to 3 before the screen starts. Five
        // picks of the same effect are then expected to start FullScreenAdRoundRect.
        AdManager.fullScreenAdType = 3;
        AdManager.effectClickCount = 3;
        PhotoSaveActivity save = photoSave(picture(Color.GREEN));
        tap(save.findViewById(R.id.recyclerViewEffect), 1);
        for (int pick = 0; pick < 5; pick++) {
            tap(save.findViewById(R.id.recyclerViewEffectSub), 1);
        }
        ApiHolder.houseAdBanners = banners;
        // getNextStartedActivity returns the oldest intent not yet read, so FullScreenAdRoundRect
        // must be the first activity started since the screen was built.
        assertEquals(FullScreenAdRoundRect.class.getName(), shadowOf(save).getNextStartedActivity().getComponent().getClassName());
    }
}
