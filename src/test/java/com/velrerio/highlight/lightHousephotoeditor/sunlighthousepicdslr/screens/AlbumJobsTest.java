/*
 * Exercises the album screen and the picture viewer on JPEGs written into the app's album folders,
 * each with a MediaStore row inserted through MediaTable, which is registered under MediaStore's
 * authority. The pictures differ only in width, 10 plus their taken value, so the viewer tests can
 * tell which picture is shown. album() starts the screen and polls until all four tabs have a grid
 * adapter or a visible placeholder. tab, grid, placeholder and menu then reach into the tab
 * fragments by the tags FragmentPagerAdapter gives them. With the Choreographer paused, frames and
 * delayed work advance only when a test idles the main looper.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.screens;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.R;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.ImageViewActivity;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.MainActivity;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.PicsSelectActivity;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.ViewAlbumActivity;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.ApiHolder;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.StorageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The album's tabs, each picture's menu and the viewer, on pictures saved in the app's folders. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumJobsTest {

    /**
     * String ids in the album's tab order. They name the tabs and, through save, the album
     * folders; index i lines up with the modes and the expected lists in the tests.
     */
    private static final int[] TABS = {R.string.photo_editor, R.string.blur_3d, R.string.txt_shape, R.string.pencil_sketch};
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Frame callbacks then run only as idleFor advances the looper clock, which waitFor and
        // the explicit idles do.
        ShadowChoreographer.setPaused(true);
        EditorScreensTest.forgetFileProviderRoots();
        // Makes every insert and query on MediaStore's Images table in this test go to MediaTable.
        Robolectric.setupContentProvider(MediaTable.class, MediaStore.AUTHORITY);
        // Granted so the album can read and write pictures on shared storage without a permission
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Lets the main thread run frames and the background loads until done holds (10 s at most). */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each round advances the main looper 20 ms and sleeps 20 ms of real time, so both posted
        // UI work and real background threads make progress. The final assert fails the test if
        // done never holds within 10 s.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** A picture saved in an album's folder (width tells them apart), with the row the host's scanner makes. */
    private File save(int album, String name, long taken) throws Exception {
        // The folder comes from StorageUtils for the album's prefixed name, so it matches the
        // folder the album screen lists.
        File file = new File(StorageUtils.getStorageFile(app, StorageUtils.prefixedName(app.getString(album))), name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Width is 10 + taken: for example, taken 2 gives a 12-pixel-wide picture, which the
            // viewer tests read back.
            Bitmap.createBitmap(10 + (int) taken, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, file.getPath());
        row.put(MediaStore.Images.Media.SIZE, file.length());
        row.put(MediaStore.Images.Media.TITLE, name);
        // DATE_TAKEN is what the album orders by, newest first, so taken also sets the listing
        // order.
        row.put(MediaStore.Images.Media.DATE_TAKEN, taken);
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        return file;
    }

    /** The album as the home screen's "My Album" tile starts it, once every tab has loaded. */
    private ViewAlbumActivity album() throws InterruptedException {
        ViewAlbumActivity album = Robolectric.buildActivity(ViewAlbumActivity.class, new Intent(app, ViewAlbumActivity.class)).setup().get();
        waitFor(() -> {
            for (int i = 0; i < TABS.length; i++) {
                // A tab is ready once its fragment has a view and either its grid has an adapter
                // or its placeholder shows. Because && binds tighter than ||, a tab with no
                // adapter but a visible placeholder passes.
                if (tab(album, i) == null || grid(album, i).getAdapter() == null && placeholder(album, i).getVisibility() != View.VISIBLE) return false;
            }
            return true;
        });
        // An extra 100 ms lets the grids lay out their children before tests read them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return album;
    }

    /** The view of tab i's fragment (FragmentPagerAdapter tags each page with the pager's id and the position). */
    private static View tab(ViewAlbumActivity album, int i) {
        // The tag has the form "android:switcher:" + pager id + ":" + position. A null result
        // means the pager hasn't created that page yet.
        Fragment tab = album.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager_modules + ":" + i);
        return tab == null ? null : tab.getView();
    }

    private static RecyclerView grid(ViewAlbumActivity album, int i) {
        return tab(album, i).findViewById(R.id.image_recyclerview);
    }

    private static View placeholder(ViewAlbumActivity album, int i) {
        return tab(album, i).findViewById(R.id.relNoImage);
    }

    private static List<String> titles(RecyclerView grid) {
        List<String> titles = new ArrayList<>();
        // The isShown guard makes a hidden grid, as in an empty tab, yield no titles, so empty
        // tabs compare equal to an empty list.
        for (int i = 0; grid.isShown() && i < grid.getChildCount(); i++) {
            titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.list_item_image_title)).getText().toString());
        }
        return titles;
    }

    private static void menu(ViewAlbumActivity album, int item, int action) {
        // item is a child index in the photo tab's grid, that is, the on-screen order, where 0 is
        // the newest picture.
        Toolbar toolbar = grid(album, 0).getChildAt(item).findViewById(R.id.list_item_video_toolbar);
        // Runs the menu item's action as a tap on it would, without opening the overflow menu.
        toolbar.getMenu().performIdentifierAction(action, 0);
    }

    private static Uri sentStream(Intent chooser) {
        // A share must be a chooser wrapping a SEND intent; the picture's Uri is the inner
        // intent's EXTRA_STREAM.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    private byte[] read(Uri uri) throws Exception {
        // Requires a Uri from the app's own FileProvider before reading its bytes through the
        // resolver.
        assertEquals(app.getPackageName() + ".fileprovider", uri.getAuthority());
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        }
    }

    /** The photo editor's album: three pictures (the last one saved is listed first) and a row whose file is gone. */
    private File[] photoAlbum() throws Exception {
        // Taken values 1, 2 and 3 make "third" the newest, listed first, with "second" at child 1
        // and "first" at child 2.
        File[] pictures = {save(R.string.photo_editor, "first", 1), save(R.string.photo_editor, "second", 2), save(R.string.photo_editor, "third", 3)};
        // This row's file is deleted right away. The listings and the viewer's page count expect
        // it to be left out.
        assertTrue(save(R.string.photo_editor, "gone", 4).delete());
        return pictures;
    }

    @Test
    public void fourTabsListTheirFoldersNewestFirst() throws Exception {
        photoAlbum();
        save(R.string.blur_3d, "blurred", 5);
        save(R.string.txt_shape, "shaped", 6);
        ViewAlbumActivity album = album();

        TabLayout tabs = album.findViewById(R.id.tab_modules);
        ViewPager pages = album.findViewById(R.id.view_pager_modules);
        // One list per tab, in TABS order. The pencil-sketch tab has no pictures, so it expects
        // nothing.
        List<List<String>> listed = List.of(List.of("third", "second", "first"), List.of("blurred"), List.of("shaped"), List.of());
        for (int i = 0; i < TABS.length; i++) {
            // No smooth scroll, so the page is current at once and the idle only has to lay it
            // out.
            pages.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertEquals(app.getString(TABS[i]), tabs.getTabAt(i).getText().toString());
            assertEquals(listed.get(i), titles(grid(album, i)));
            // The placeholder must be visible exactly when the tab's list is empty.
            assertEquals(listed.get(i).isEmpty(), placeholder(album, i).isShown());
        }
    }

    @Test
    public void albumTurnedStillListsEachTabsPictures() throws Exception {
        photoAlbum();
        ActivityController<ViewAlbumActivity> first = Robolectric.buildActivity(ViewAlbumActivity.class, new Intent(app, ViewAlbumActivity.class)).setup();
        // Only the first tab is awaited before saving. The restored activity must rebuild the tab
        // fragments and list the pictures again.
        waitFor(() -> tab(first.get(), 0) != null);
        Bundle saved = new Bundle();
        first.saveInstanceState(saved);
        ViewAlbumActivity album = Robolectric.buildActivity(ViewAlbumActivity.class, new Intent(app, ViewAlbumActivity.class)).setup(saved).get();
        waitFor(() -> tab(album, 0) != null && grid(album, 0).getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(List.of("third", "second", "first"), titles(grid(album, 0)));
    }

    @Test
    public void theAdImageOpensTheAdShownAtEachTap() throws Exception {
        // try/finally is used because ApiHolder's ad fields are static. They are cleared
        // afterwards so later tests don't see these ads.
        HomeRun.houseAds(HomeRun.THREE_PROMOS);
        try {
            ViewAlbumActivity album = album();
            // Two taps, each of which must start a view intent for the same store page.
            for (int tap = 0; tap < 2; tap++) {
                album.findViewById(R.id.imgAd).performClick();
                assertEquals("https://play.google.com/store/apps/details?id=p.b", shadowOf(album).getNextStartedActivity().getDataString());
            }
        } finally {
            ApiHolder.houseAds = null;
            ApiHolder.houseAdBanners = null;
        }
    }

    @Test
    public void emptyTabsPlaceholderStartsThatModesPicker() throws Exception {
        // Edit modes in the same order as TABS, so tab i's placeholder must set modes[i].
        MainActivity.EditMode[] modes = {MainActivity.EditMode.PHOTO_EDIT, MainActivity.EditMode.BLUR_3D, MainActivity.EditMode.BLUR_SHAPE, MainActivity.EditMode.PENCIL_SKETCH};
        for (int i = 0; i < TABS.length; i++) {
            // A new album on each pass, since the tap finishes the previous one. No pictures are
            // saved, so every tab shows its placeholder.
            ViewAlbumActivity album = album();
            placeholder(album, i).performClick();
            // editMode is static on MainActivity, so it is read directly after the tap.
            assertEquals(modes[i], MainActivity.editMode);
            Intent picker = shadowOf(album).getNextStartedActivity();
            assertEquals(PicsSelectActivity.class.getName(), picker.getComponent().getClassName());
            assertTrue(album.isFinishing());
        }
    }

    @Test
    public void shareSendsThePictureThroughTheFileProvider() throws Exception {
        File[] pictures = photoAlbum();
        ViewAlbumActivity album = album();
        // Child 1 is "second", so the shared bytes must equal pictures[1]'s file.
        menu(album, 1, R.id.action_share);
        Uri stream = sentStream(shadowOf(album).getNextStartedActivity());
        assertArrayEquals(Files.readAllBytes(pictures[1].toPath()), read(stream));
    }

    @Test
    public void setAsWallpaperAfterItsQuestion() throws Exception {
        photoAlbum();
        ViewAlbumActivity album = album();
        // Child 0 is "third", the newest picture, 13 pixels wide.
        menu(album, 0, R.id.action_set_wallpaper);
        Dialog question = ShadowDialog.getLatestDialog();
        // Before the question is answered, no system wallpaper has been set.
        assertNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));

        ((AlertDialog) question).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        // 13 = 10 + 3, the width of "third", so the wallpaper is the picture whose menu was used.
        assertEquals(13, wallpaper.getWidth());
        assertEquals(app.getString(R.string.set_wall_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteAfterItsConfirmRemovesFileRowAndListItem() throws Exception {
        File[] pictures = photoAlbum();
        ViewAlbumActivity album = album();
        // Child 1 is "second". Its file must survive until the confirm card is pressed.
        menu(album, 1, R.id.action_delete);
        assertTrue(pictures[1].exists());

        ShadowDialog.getLatestDialog().findViewById(R.id.cardopen).performClick();
        // Deletion finishes asynchronously, so this waits for the list to shrink to two titles.
        waitFor(() -> titles(grid(album, 0)).size() == 2);
        assertEquals(List.of("third", "first"), titles(grid(album, 0)));
        assertFalse(pictures[1].exists());
        // The MediaStore row is checked by title, so the file, the row and the list item must all
        // be gone.
        try (Cursor rows = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "title = ?", new String[]{"second"}, null)) {
            assertEquals(0, rows.getCount());
        }
    }

    /** Taps a picture of the photo editor's album and starts the viewer from the intent that tap sends. */
    private ActivityController<ImageViewActivity> openViewer(int item) throws Exception {
        ViewAlbumActivity album = album();
        // viewClick is the area of the grid item that opens the viewer.
        grid(album, 0).getChildAt(item).findViewById(R.id.viewClick).performClick();
        Intent intent = shadowOf(album).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), intent.getComponent().getClassName());
        // The viewer is built from the intent the album sent, so its extras are exactly what the
        // tap produced.
        ActivityController<ImageViewActivity> viewer = Robolectric.buildActivity(ImageViewActivity.class, intent).setup();
        // Full screen with its own share bar: no action bar, so no dead menu.
        assertNull(viewer.get().getSupportActionBar());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return viewer;
    }

    private static ImageView shownImage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The page whose left edge equals the pager's scroll offset is the one on screen. Its
            // mainView's first child is the image.
            if (page.getLeft() == pager.getScrollX()) return (ImageView) ((ViewGroup) page.findViewById(R.id.mainView)).getChildAt(0);
        }
        throw new AssertionError("no page shown");
    }

    private static int shownWidth(ViewPager pager) throws InterruptedException {
        // The image arrives after the page is laid out, so this waits for a drawable, then reads
        // the bitmap's width to tell which picture it is.
        waitFor(() -> shownImage(pager).getDrawable() != null);
        return ((BitmapDrawable) shownImage(pager).getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void tapOpensTheViewerAtThatPictureAndItPagesThroughTheAlbum() throws Exception {
        photoAlbum();
        ActivityController<ImageViewActivity> viewer = openViewer(1);
        ViewPager pager = viewer.get().findViewById(R.id.view_pager_album);
        // Three pages, not four: the row whose file is gone is not paged.
        assertEquals(3, pager.getAdapter().getCount());
        // Child 1 was "second", so the first shown width is 10 + 2 = 12.
        assertEquals(12, shownWidth(pager));
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Page 2 is "first" (10 + 1 = 11), so the pages run newest to oldest, in the album's
        // order.
        assertEquals(11, shownWidth(pager));

        // Turned (recreated from its saved state), it stays at that picture.
        Bundle saved = new Bundle();
        viewer.saveInstanceState(saved);
        // Rebuilt from the same intent and the saved state, the pager must stay on page 2, not
        // return to the tapped picture.
        ViewPager turned = Robolectric.buildActivity(ImageViewActivity.class, viewer.getIntent()).setup(saved).get().findViewById(R.id.view_pager_album);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(2, turned.getCurrentItem());
    }

    @Test
    public void viewerSendsThePictureShownOrAsksToInstallTheApp() throws Exception {
        File[] pictures = photoAlbum();
        // Installs two of the three target packages, so those buttons pin their share to a package
        // and the fourth button's package is missing.
        for (String pkg : new String[]{"com.whatsapp", "com.facebook.katana"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        ActivityController<ImageViewActivity> controller = openViewer(1);
        ImageViewActivity viewer = controller.get();
        ViewPager pager = viewer.findViewById(R.id.view_pager_album);
        // Page 0 is "third", so every share must carry pictures[2]'s bytes.
        pager.setCurrentItem(0, false);
        byte[] shown = Files.readAllBytes(pictures[2].toPath());

        int[] buttons = {R.id.imgWhatsApp, R.id.imgFacebook, R.id.imgShare};
        String[] packages = {"com.whatsapp", "com.facebook.katana", null};
        for (int i = 0; i < buttons.length; i++) {
            viewer.findViewById(buttons[i]).performClick();
            Intent chooser = shadowOf(viewer).getNextStartedActivity();
            // The inner SEND intent must be pinned to the button's package, or left unpinned for
            // the plain share button.
            assertEquals(packages[i], ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
            assertArrayEquals(shown, read(sentStream(chooser)));
            // Back from the chooser, the viewer still shows the same picture.
            controller.pause().stop().restart().start().resume();
            assertEquals(0, pager.getCurrentItem());
        }
        // The button for the package not installed must start nothing and show the install toast
        // instead.
        viewer.findViewById(R.id.imgInstagram).performClick();
        assertNull(shadowOf(viewer).getNextStartedActivity());
        assertEquals("Please Install Instagram", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void viewerOpenedWithAJustSavedFileShowsThatFile() throws Exception {
        // taken 7 gives a 17-pixel-wide picture in the blur album.
        File saved = save(R.string.blur_3d, "saved", 7);
        // PhotoSaveActivity's intent after a save.
        Intent intent = new Intent(app, ImageViewActivity.class).putExtra("fromFrames", true).putExtra("imgFilePath", saved.getPath())
                .putExtra("shareColor", R.color.color_theme_photo_editor).putExtra("orientation", 0).putExtra("fromPhotoFrames", true);
        // Started directly with the save screen's extras rather than from an album tap.
        ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        ViewPager pager = viewer.findViewById(R.id.view_pager_album);
        // Opened with a file path, the viewer pages only that file: one page, 10 + 7 = 17 pixels
        // wide.
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(17, shownWidth(pager));
    }
}
