/*
 * Walks each tool of the editor's bottom bar through taps, released sliders and its "none" button.
 * It checks what the main image, frame, overlay, paint and sticker views then show against bitmaps
 * computed here with BitmapUtils and images loaded through ImageLoader. A fresh editor is built
 * before every test over a 60 by 80 picture that is red on the left and blue on the right, after
 * running EditorScreensTest's storage setup. Statics kept by the editor and the text panel are
 * reset around each test. Tools are reached through tool(position), which backs out of an open
 * panel first, and results that come from other threads are awaited with waitFor.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.screens;

import static com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.screens.EditorScreensTest.answerYes;
import static com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.screens.EditorScreensTest.idle;
import static com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.screens.EditorScreensTest.release;
import static com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.screens.EditorScreensTest.rendered;
import static com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.screens.EditorScreensTest.shown;
import static com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.screens.EditorScreensTest.tap;
import static com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.screens.EditorScreensTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.rtugeek.android.colorseekbar.ColorSeekBar;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.R;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.FullScreenAdRoundRect;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.ImageEditingActivity;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.PicsSelectActivity;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.ViewAlbumActivity;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.ads.AdManager;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.fragment.AdjustFragment;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.fragment.EffectFragment;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.fragment.FrameGridFragment;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.fragment.ShapeFragment;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.fragment.TextFragment;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.dao.PhotoBorderDao;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.AdResponse;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.AdService;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.ShapeConstants;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.sticker.DrawableSticker;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.sticker.Sticker;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.sticker.StickerView;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.sticker.TextSticker;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.ApiHolder;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.BitmapHolder;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.BitmapUtils;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.FilterConfigs;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.StorageUtils;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.views.PaintView;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.wysaid.view.ImageGLSurfaceView;

import java.io.File;
import java.util.ArrayList;

import stubs.server.ContentServer;

/**
 * Each tool of the editor's bottom bar, run as a user runs it on the picture handed on from feather: its strip or
 * panel, its sliders and its "none"; the "more" downloads from the content server; share and set-wallpaper.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorToolsTest {
    /**
     * The activity under test, built anew by openEditor before every test.
     */
    private ImageEditingActivity editor;

    @BeforeClass
    public static void startServer() {
        // Started once, before any test in the class runs, and shared by all of them.
        ContentServer.start();
    }

    /** The editor as feather opens it, with a picture red on the left and blue on the right. */
    @Before
    public void openEditor() {
        // Runs the same per-test reset as the screens test: storage permissions, mounted storage,
        // fresh FileProvider roots, edit mode and click count.
        new EditorScreensTest().grantStorage();
        // overlayEnabled and effectAdCounter are statics, so they are reset here. Otherwise one
        // test's state would carry into the next.
        ImageEditingActivity.overlayEnabled = false;
        AdManager.effectAdCounter = 0;
        Bitmap picture = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        // Red covers x from 0 to 30 and blue from 30 to 60. Two differing halves mean a blur, a
        // mask or an effect produces pixels that differ from the input.
        new Canvas(picture).drawRect(0, 0, 30, 80, red);
        BitmapUtils.selectedBitmap = picture;
        editor = Robolectric.buildActivity(ImageEditingActivity.class).setup().get();
        idle();
    }

    @After
    public void leaveNoSettings() {
        // Text panel statics go back to their defaults, since the text test changes both the
        // background setting and the opacity through its pages.
        TextFragment.backgroundEnabled = false;
        TextFragment.textOpacity = 100;
        // Also cleared after each test, so no test leaves stale roots for a class that runs next.
        EditorScreensTest.forgetFileProviderRoots();
    }

    private <T extends View> T view(int id) {
        return editor.findViewById(id);
    }

    /** Taps a tool of the bottom bar, going back to the bar first if a panel covers it. */
    private void tool(int position) {
        // Any panel hides the bar. One back press is enough to bring the bar back for the panels
        // these tests open.
        if (view(R.id.recyclerViewBottom).getVisibility() != View.VISIBLE) {
            editor.onBackPressed();
        }
        tap(view(R.id.recyclerViewBottom), position);
    }

    private Bitmap main() {
        // The main image view's bitmap. Tests compare it with blurred or masked copies of
        // BitmapHolder.cachedBitmap built with BitmapUtils.
        return shown(view(R.id.myTouchView1));
    }

    private static Bitmap load(String uri) {
        // loadImageSync blocks until the image is fetched and decoded, which gives a bitmap to
        // compare pixel by pixel with what the editor shows.
        return ImageLoader.getInstance().loadImageSync(uri);
    }

    private Fragment panel() {
        // The fragment in the source_fragment container, or null once a panel's Done has removed
        // it.
        return editor.getSupportFragmentManager().findFragmentById(R.id.source_fragment);
    }

    private static void stroke(View view, float x0, float x1, float y) {
        long t = SystemClock.uptimeMillis();
        // A horizontal drag at height y: one down event, ten moves in equal steps, then an up.
        // With x0 at 50 and x1 at 250, the moves land at 70, 90 and so on up to 250.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x1, y, 0));
    }

    private static int pixel(View view, int x, int y) {
        // Draws the view into a new bitmap of its own size, so one pixel can be read as the screen
        // shows it. createBitmap throws if the view has zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    /** A tap on the middle of the edit canvas, where a new sticker goes. */
    private void tapCanvas() {
        StickerView canvas = view(R.id.stickerView);
        long t = SystemClock.uptimeMillis();
        // Down and up events 50 ms apart at the same point make a tap rather than a drag.
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, canvas.getWidth() / 2f, canvas.getHeight() / 2f, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, canvas.getWidth() / 2f, canvas.getHeight() / 2f, 0));
    }

    @Test
    public void changeGoesBackToThePickerAndAlbumOpensTheAlbum() {
        // Tool 14 opens the album with fromFrames set. Tool 0 opens the picker and also finishes
        // the editor.
        tool(14);
        Intent album = shadowOf(editor).getNextStartedActivity();
        assertEquals(ViewAlbumActivity.class.getName(), album.getComponent().getClassName());
        assertTrue(album.getBooleanExtra("fromFrames", false));

        tool(0);
        assertEquals(PicsSelectActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void pictureOpacityAndBlurSlidersThenResetTakesOffEveryEdit() {
        // Read before any change, so the reset below can be checked against it.
        int startAlpha = ((ImageView) view(R.id.myTouchView1)).getImageAlpha();
        ((SeekBar) view(R.id.seekImgOpacity)).setProgress(55);
        // Progress 55 on the picture opacity slider is expected to give an image alpha of 200,
        // applied without a release.
        assertEquals(200, ((ImageView) view(R.id.myTouchView1)).getImageAlpha());
        // The blur slider applies when let go. The expected image is a fresh blur of cachedBitmap
        // at the released radius of 30.
        release(view(R.id.seekShapeBlur), 30);
        assertTrue(BitmapUtils.blur(BitmapHolder.cachedBitmap, 30).sameAs(main()));
        // A sticker, a background and an overlay are added, so the reset below has every kind of
        // edit to take off.
        tool(10);
        tap(view(R.id.recyclerViewSticker), 0);
        tool(3);
        tap(view(R.id.recyclerViewBG), 1);
        tool(6);
        tap(view(R.id.recyclerViewOverlay), 0);

        // Tool 1 is the reset. The canvas tap afterwards selects nothing, so the sticker slider
        // row stays hidden, which shows the sticker is gone.
        tool(1);
        tapCanvas();
        assertEquals(View.GONE, view(R.id.layoutSeekBars).getVisibility());
        assertEquals(View.GONE, view(R.id.imgViewOverlay).getVisibility());
        // After the reset, the frame view shows frameList item 0 rather than item 1 picked above,
        // and the picture returns to a blur radius of 150.
        assertTrue(load(ShapeConstants.frameList.get(0)).sameAs(shown(view(R.id.imgViewFrame))));
        assertEquals(startAlpha, ((ImageView) view(R.id.myTouchView1)).getImageAlpha());
        assertTrue(BitmapUtils.blur(BitmapHolder.cachedBitmap, 150).sameAs(main()));
    }

    @Test
    public void adjustRedrawsThePictureFromTheAdjustedCopy() {
        // Kept so the test can show that the adjust step replaces cachedBitmap's pixels.
        Bitmap before = BitmapHolder.cachedBitmap;
        tool(2);
        assertTrue(panel() instanceof AdjustFragment);
        ((SeekBar) view(R.id.seekBrightness)).setProgress(200);
        // Brightness is set with setProgress only, then Done applies it. The adjusted copy becomes
        // cachedBitmap and the panel is removed.
        view(R.id.imgAdjustDone).performClick();
        idle();

        assertNull(panel());
        assertFalse(before.sameAs(BitmapHolder.cachedBitmap));
        // The main image is redrawn by blurring the new cachedBitmap at the current blurRadius.
        assertTrue(BitmapUtils.blur(BitmapHolder.cachedBitmap, ImageEditingActivity.blurRadius).sameAs(main()));
    }

    @Test
    public void backgroundShowsThePickedFrameAtTheSliderOpacityAndNoneTakesItOff() {
        tool(3);
        // Item 1 of the background strip puts frameList item 1 into the frame view.
        tap(view(R.id.recyclerViewBG), 1);
        ImageView frame = view(R.id.imgViewFrame);
        assertTrue(load(ShapeConstants.frameList.get(1)).sameAs(shown(frame)));
        // Released at 51, the frame's alpha is expected to be 0.2, which is 51 divided by 255.
        release(view(R.id.image_effect_Opacity), 51);
        assertEquals(0.2f, frame.getAlpha(), 0.001f);

        view(R.id.noBgImageView).performClick();
        assertEquals(View.GONE, frame.getVisibility());
        // a BG border needs a background under it
        tool(9);
        // With no background under it, the border is refused and a toast is shown instead.
        tap(view(R.id.recyclerViewBgBorder), 0);
        assertEquals("Pl's Select BG First", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bgBorderBlendsOverTheBackgroundAtTheSliderOpacityAndNoneTakesItOff() {
        tool(3);
        // Background 0 is the bitmap the border is blended onto. It is kept to compare with after
        // the border is taken off.
        tap(view(R.id.recyclerViewBG), 0);
        Bitmap background = shown(view(R.id.imgViewFrame));
        tool(9);
        tap(view(R.id.recyclerViewBgBorder), 0);
        Bitmap bordered = shown(view(R.id.imgViewFrame));
        // The bordered result keeps the background's width.
        assertEquals(background.getWidth(), bordered.getWidth());
        // At full opacity, the pixel at (32, 32) is the template's own pixel, so the border is
        // drawn over the background there.
        assertEquals(load(ShapeConstants.templateList.get(0)).getPixel(32, 32), bordered.getPixel(32, 32));

        // At opacity 0, the pixels are equal to the plain background.
        release(view(R.id.image_effect_Opacity), 0);
        assertTrue(background.sameAs(shown(view(R.id.imgViewFrame))));
        // the next border chosen starts fully opaque, as the slider then shows
        release(view(R.id.image_effect_Opacity), 128);
        tap(view(R.id.recyclerViewBgBorder), 1);
        assertEquals(load(ShapeConstants.templateList.get(1)).getPixel(32, 32), shown(view(R.id.imgViewFrame)).getPixel(32, 32));
        view(R.id.noBgBorderImageView).performClick();
        // None puts back the very background bitmap instance, not a redrawn copy.
        assertSame(background, shown(view(R.id.imgViewFrame)));
    }

    @Test
    public void shapeMasksTheBlurredPictureAtItsSliderUntilNone() {
        tool(4);
        assertTrue(panel() instanceof ShapeFragment);
        // Shape 0, then a blur of 40 on release. Done applies both and removes the panel.
        tap(view(R.id.recyclerViewShape), 0);
        release(view(R.id.adjustOpacity), 40);
        view(R.id.imgShapeDone).performClick();
        idle();

        assertNull(panel());
        Bitmap shape = load(ShapeConstants.secondaryPaths.get(0));
        // The expected main image is cachedBitmap blurred at 40, then masked by secondaryPaths
        // item 0.
        assertTrue(BitmapUtils.applyMask(BitmapUtils.blur(BitmapHolder.cachedBitmap, 40), shape).sameAs(main()));
        // The corner pixel is fully transparent, so the mask cuts that corner out.
        assertEquals(0, Color.alpha(main().getPixel(0, 0)));
        assertEquals(View.GONE, view(R.id.seekShapeLayout).getVisibility());

        tool(4);
        // None clears overlayEnabled, returns to a blur of 150 with no mask, and shows the blur
        // slider row again.
        view(R.id.noShapeImageView).performClick();
        idle();
        assertFalse(ImageEditingActivity.overlayEnabled);
        assertTrue(BitmapUtils.blur(BitmapHolder.cachedBitmap, 150).sameAs(main()));
        assertEquals(View.VISIBLE, view(R.id.seekShapeLayout).getVisibility());
    }

    @Test
    public void paintPaintsWithThePenSlidersEraserWipesAtItsSizeAndNoneClears() {
        tool(5);
        // Item 0 of the paint strip turns on PAINT mode and shows the pen size row.
        tap(view(R.id.recyclerViewPaint), 0);
        PaintView paint = view(R.id.paintView);
        assertEquals(PaintView.Mode.PAINT, paint.mode);
        assertEquals(View.VISIBLE, view(R.id.layoutPenSize).getVisibility());
        ((SeekBar) view(R.id.seekPenOpacity)).setProgress(51);
        // Pen opacity 51 gives a view alpha of 0.2, which is 51 divided by 255.
        assertEquals(0.2f, paint.getAlpha(), 0.001f);
        int y = paint.getHeight() / 2;
        // Drags from x 50 to x 250 across the middle row. Paint is still found 8 px below that
        // line, so the stroke is at least 16 px wide.
        stroke(paint, 50, 250, y);
        assertNotEquals(0, Color.alpha(pixel(paint, 50, y + 8)));

        view(R.id.eraserImageView).performClick();
        assertEquals(PaintView.Mode.ERASE, paint.mode);
        assertEquals(View.VISIBLE, view(R.id.layErase).getVisibility());
        // The eraser size is set through the static seek bar the activity exposes.
        ImageEditingActivity.eraseSizeSeekBar.setProgress(4);
        stroke(paint, 40, 100, y);
        // The erase drag from 40 to 100 clears the pixel on the line at x 50 but not the one 8 px
        // below, so the eraser at size 4 is narrower than the pen.
        assertEquals(0, Color.alpha(pixel(paint, 50, y)));
        assertNotEquals(0, Color.alpha(pixel(paint, 50, y + 8)));

        view(R.id.noPaintImageView).performClick();
        // None sets mode to FALSE and clears the canvas, so even the pixel the eraser left is
        // empty.
        assertEquals(PaintView.Mode.FALSE, paint.mode);
        assertEquals(0, Color.alpha(pixel(paint, 50, y + 8)));
    }

    @Test
    public void overlayGoesOnItsOwnLayerAtTheSliderOpacityAndNoneTakesItOff() {
        tool(1); // after a reset as well
        tool(6);
        // Overlay 0 shows on its own view at image alpha 191, while the frame view keeps frameList
        // item 0.
        tap(view(R.id.recyclerViewOverlay), 0);
        ImageView overlay = view(R.id.imgViewOverlay);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertTrue(load(ShapeConstants.overlayList.get(0)).sameAs(shown(overlay)));
        assertEquals(191, overlay.getImageAlpha());
        assertTrue(load(ShapeConstants.frameList.get(0)).sameAs(shown(view(R.id.imgViewFrame))));

        // Progress 100 is used directly as the overlay's image alpha.
        release(view(R.id.image_effect_Opacity), 100);
        assertEquals(100, overlay.getImageAlpha());
        view(R.id.noOverlayImageView).performClick();
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void effectRendersTheChosenEffectAtTheSliderIntensityAndDoneRedrawsThePicture() throws Exception {
        // Kept to check that Done swaps in a new cachedBitmap instance.
        Bitmap before = BitmapHolder.cachedBitmap;
        tool(7);
        assertTrue(panel() instanceof EffectFragment);
        tap(view(R.id.recyclerViewEffect), 1);
        // Picks group 1, item 2. The expected config is configs at index
        // filterGroups.get(1).get(2).
        tap(view(R.id.recyclerViewEffectSub), 2);
        ImageGLSurfaceView renderer = view(R.id.imageGlSurfaceView);
        assertEquals(FilterConfigs.configs[ShapeConstants.filterGroups.get(1).get(2)], rendered(renderer, "filterConfig"));
        release(view(R.id.adjustOpacity), 50);
        // Progress 50 gives intensity 0.5, which is progress divided by 100.
        assertEquals(0.5f, rendered(renderer, "filterIntensity"));

        view(R.id.imgEffectDone).performClick();
        idle();
        assertNull(panel());
        assertNotSame(before, BitmapHolder.cachedBitmap);
        // Redrawn as after adjust, by blurring the new cachedBitmap at blurRadius.
        assertTrue(BitmapUtils.blur(BitmapHolder.cachedBitmap, ImageEditingActivity.blurRadius).sameAs(main()));
    }

    @Test
    public void effectFullScreenAdTurnAfterAnInterstitialTurnOpensTheAd() {
        // Follows the save screen's ad test, counted here by effectAdCounter. The banners are
        // restored before the assertion, so they come back even if it fails.
        ArrayList<AdResponse.BannerItem> banners = ApiHolder.houseAdBanners;
        ApiHolder.houseAdBanners = new ArrayList<>();
        AdManager.fullScreenAdType = 3;
        AdManager.effectAdCounter = 3;
        tool(7);
        tap(view(R.id.recyclerViewEffect), 1);
        for (int pick = 0; pick < 5; pick++) {
            tap(view(R.id.recyclerViewEffectSub), 2);
        }
        ApiHolder.houseAdBanners = banners;
        assertEquals(FullScreenAdRoundRect.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void photoBorderFramesThePictureAndFollowsTheOpacityAndBlurSlidersUntilNone() {
        tool(8);
        // Border 0 at full opacity: the corner pixel is the border's own, and the centre pixel is
        // the blurred picture's.
        tap(view(R.id.recyclerViewPhotoBorder), 0);
        Bitmap border = load(ShapeConstants.framePaths.get(0));
        Bitmap blurred = BitmapUtils.blur(BitmapHolder.cachedBitmap, 150);
        int x = blurred.getWidth() / 2, y = blurred.getHeight() / 2;
        assertEquals(border.getPixel(0, 0), main().getPixel(0, 0));
        assertEquals(blurred.getPixel(x, y), main().getPixel(x, y));

        // At opacity 0, only the blurred picture remains.
        release(view(R.id.image_effect_Opacity), 0);
        assertTrue(blurred.sameAs(main()));
        tap(view(R.id.recyclerViewPhotoBorder), 0); // chosen again, it starts fully opaque
        assertEquals(border.getPixel(0, 0), main().getPixel(0, 0));
        // The blur slider reblurs the picture under the border at radius 20 and leaves the
        // border's pixels unchanged.
        release(view(R.id.seekShapeBlur), 20);
        Bitmap sharper = BitmapUtils.blur(BitmapHolder.cachedBitmap, 20);
        assertEquals(border.getPixel(0, 0), main().getPixel(0, 0));
        assertEquals(sharper.getPixel(x, y), main().getPixel(x, y));

        // None removes the border and keeps the radius-20 blur.
        view(R.id.noFrameImageView).performClick();
        assertTrue(sharper.sameAs(main()));
    }

    @Test
    public void stickerIsAddedThenTintedAndFadedWithItsSliders() {
        tool(10);
        tap(view(R.id.recyclerViewSticker), 0);
        Sticker sticker = ((StickerView) view(R.id.stickerView)).getHandlingSticker();
        assertTrue(sticker instanceof DrawableSticker);
        // The sticker's drawable is expected to be 100 px wider than the loaded image.
        assertEquals(load(ShapeConstants.paths.get(0)).getWidth() + 100, sticker.getDrawable().getIntrinsicWidth());
        // put on the middle of the photo with the panel open, it stays there as the panel closes, in what Done saves too
        Bitmap saved = ((StickerView) view(R.id.stickerView)).createBitmap();
        // The centre of the canvas bitmap equals pixel (32, 32) of the sticker image.
        assertEquals(load(ShapeConstants.paths.get(0)).getPixel(32, 32), saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));

        // Tapping the middle selects the sticker, which shows its colour and opacity sliders.
        tapCanvas();
        assertEquals(View.VISIBLE, view(R.id.layoutSeekBars).getVisibility());
        ((ColorSeekBar) view(R.id.sticker_seekBar1)).setColorBarPosition(30);
        ((DiscreteSeekBar) view(R.id.sticker_seekBar2)).setProgress(100);
        // Colour position 30 puts a colour filter on the drawable and is stored on the sticker.
        // Opacity 100 becomes the drawable's alpha unchanged.
        assertNotNull(sticker.getDrawable().getColorFilter());
        assertEquals(30, sticker.getColorPosition());
        assertEquals(100, sticker.getOpacity());
        assertEquals(100, sticker.getDrawable().getAlpha());
    }

    @Test
    public void textKeyboardPageShowsTheKeyboardAndThePagesSetFontColourOpacityAndBackground() {
        tool(11);
        assertEquals(View.VISIBLE, view(R.id.textFullLayout2).getVisibility());
        ViewPager pages = view(R.id.viewPagerTextSticker2);
        // Page 0 is the keyboard page: showing it raises the soft keyboard, and moving to page 3
        // hides it.
        pages.setCurrentItem(0);
        idle();
        InputMethodManager keyboard = (InputMethodManager) editor.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        FragmentPagerItemAdapter pageViews = (FragmentPagerItemAdapter) pages.getAdapter();
        // Picks font item 2 on page 1. Below, the text field and the sticker are both expected to
        // use that font.
        tap(pageViews.getPage(1).getView().findViewById(R.id.recyclerViewFont), 2);
        pages.setCurrentItem(3);
        idle();
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        ((SeekBar) pageViews.getPage(3).getView().findViewById(R.id.seekTextOpacity)).setProgress(50);
        ((CheckBox) pageViews.getPage(2).getView().findViewById(R.id.checkBackground)).setChecked(true);
        GridView colours = pageViews.getPage(2).getView().findViewById(R.id.gridTextColor);
        // performItemClick fires the grid's item listener for position 2 as a tap would. The view
        // passed in is a fresh adapter view, used only as the click argument.
        colours.performItemClick(colours.getAdapter().getView(2, null, colours), 2, 2);

        EditText input = view(R.id.addTxtEditText2);
        input.setText("Hi");
        // Runs the looper after setText so any posted work from the text change is done before Add
        // is tapped.
        idle();
        view(R.id.btnAddText).performClick();
        TextSticker text = (TextSticker) ((StickerView) view(R.id.stickerView)).getHandlingSticker();
        assertEquals("Hi", text.getText());
        // The chosen font differs from the default and is the very typeface object of the input
        // field.
        assertNotEquals(Typeface.DEFAULT, text.getTypeface());
        assertSame(input.getTypeface(), text.getTypeface());
        assertEquals(0xFFF44336, text.getTextColor());
        // Opacity progress 50 becomes a text alpha of 128. The checked background makes the centre
        // pixel of the sticker's drawable white.
        assertEquals(128, text.getTextAlpha());
        Bitmap background = ((BitmapDrawable) text.getDrawable()).getBitmap();
        assertEquals(Color.WHITE, background.getPixel(background.getWidth() / 2, background.getHeight() / 2));
        // Adding the text closes the text panel.
        assertEquals(View.GONE, view(R.id.textFullLayout2).getVisibility());
    }

    @Test
    public void shareSavesThePictureThenSendsThatFile() throws Exception {
        // Tool 12 saves the picture on another thread, then starts a chooser that wraps an
        // ACTION_SEND intent.
        tool(12);
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI uses the app's FileProvider authority, which is the package name followed
        // by ".fileprovider".
        assertEquals(editor.getPackageName() + ".fileprovider", stream.getAuthority());
        // The file is found by joining the URI's last segment to the folder createImageFile uses,
        // with that segment taken as the bare file name.
        File saved = new File(StorageUtils.createImageFile(editor).getParentFile(), stream.getLastPathSegment());
        // Saved at the sticker canvas width, the same as the Done save.
        assertEquals(view(R.id.stickerView).getWidth(), BitmapFactory.decodeFile(saved.getPath()).getWidth());
    }

    @Test
    public void setWallpaperAsksThenSetsTheSavedPicture() throws Exception {
        WallpaperManager wallpapers = WallpaperManager.getInstance(editor);
        // Tool 13 asks first. After yes, the set happens off the main thread, so the test polls
        // for the FLAG_SYSTEM bitmap.
        tool(13);
        answerYes();
        waitFor(() -> shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
        assertEquals(view(R.id.stickerView).getWidth(), shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());
        assertEquals(editor.getString(R.string.set_wall_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreDownloadsTheTappedBorderSavesItsRowAppliesItAndAsksOnlyForTheRest() throws Exception {
        tool(8);
        // More fetches the border list and shows FrameGridFragment, which is awaited because the
        // list comes from the server.
        view(R.id.morePhotoBorderView).performClick();
        waitFor(() -> panel() instanceof FrameGridFragment && panel().isVisible());
        // The second border of the list, which is the one tapped next at grid position 1.
        AdService.BorderItem picked = ApiHolder.borderData.getPhotoBorders().get(1);
        tap(view(R.id.stickerRecyclerView), 1);
        answerYes();
        RecyclerView strip = view(R.id.recyclerViewPhotoBorder);
        // The strip grows to the size of framePaths plus one once the download is saved and added.
        waitFor(() -> strip.getAdapter().getItemCount() == ShapeConstants.framePaths.size() + 1);

        assertNull(panel());
        // The first stored row holds the picked border's id, and its image now forms the main
        // picture's corner.
        AdService.BorderItem row = new PhotoBorderDao().loadPhotoBorders(editor).get(0);
        assertEquals(picked.getId(), row.getBorderId());
        assertEquals(load(row.getImage()).getPixel(0, 0), main().getPixel(0, 0));

        // the next ask names the border now held, so only the other comes back
        view(R.id.morePhotoBorderView).performClick();
        // A second ask reloads the list from the server, so the same wait for the grid applies.
        waitFor(() -> panel() instanceof FrameGridFragment && panel().isVisible());
        // The list now holds one border, and it is not the one picked before.
        assertEquals(1, ApiHolder.borderData.getPhotoBorders().size());
        assertNotEquals(picked.getId(), ApiHolder.borderData.getPhotoBorders().get(0).getId());
    }

    @Test
    public void moreOfflineSaysSoAndWithNothingNewShowsTheNoDataDialog() throws Exception {
        ConnectivityManager network = (ConnectivityManager) editor.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored after the offline check.
        NetworkInfo online = network.getActiveNetworkInfo();
        // With a null active network, More shows the no_internet_message toast instead of asking
        // the server.
        shadowOf(network).setActiveNetworkInfo(null);
        tool(8);
        view(R.id.morePhotoBorderView).performClick();
        assertEquals(editor.getString(R.string.no_internet_message), ShadowToast.getTextOfLatestToast());

        shadowOf(network).setActiveNetworkInfo(online);
        // every border the server has is held already
        for (int id = 1; id <= 2; id++) {
            // Rows are written straight through the DAO, with an image address that only needs to
            // be stored.
            new PhotoBorderDao().savePhotoBorder(editor, id, "http://cdn.example/PhotoBorder/" + id + ".png");
        }
        view(R.id.morePhotoBorderView).performClick();
        // The no-data dialog's title starts with the category name and ends with the no_data_title
        // string.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        String title = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString();
        assertTrue(title, title.startsWith("Photo Borders") && title.endsWith(editor.getString(R.string.no_data_title)));
    }
}
