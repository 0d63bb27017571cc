package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.AppController;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.R;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.AppsHubActivity;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.FullScreenAdBasic;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.FullScreenAdGradient;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.FullScreenAdRoundRect;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.ImageViewActivity;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.MainActivity;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.PicsSelectActivity;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.ThankyouActivity;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.ViewAlbumActivity;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.ads.AdManager;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.core.GalleryIndexTest;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.fragment.AlbumFragment;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.AlbumImage;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.ApiHolder;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import stubs.server.ContentServer;

/** Each screen of the home side starts from the intent its caller builds and shows its layout. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {

    @BeforeClass
    public static void startServer() {
        ContentServer.start();
    }

    /**
     * Frames come only as the clock is moved (the screens' ad pulses restart each other at every end, so a free-running
     * frame clock never idles); the tap debounce time is static while each test's clock starts anew.
     */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
        AdManager.lastAdTime = 0;
    }

    /** Lets the main thread run frames and the server's answers until done holds (10 s at most). */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** The launcher screen, with the house-ad data loaded; its taps are past the 1 s debounce. */
    private static MainActivity home() throws InterruptedException {
        AppController app = (AppController) RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = (MainActivity) Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        waitFor(() -> ApiHolder.listItems != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        return main;
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void homeIsTheLauncherOfTheApp() throws Exception {
        MainActivity main = home();
        assertTrue(main.getApplication() instanceof AppController);
        assertTrue(main.findViewById(R.id.linearStart).isShown());
    }

    @Test
    public void photoEditorTileOpensThePickerOnTheGallery() throws Exception {
        Robolectric.setupContentProvider(GalleryIndexTest.MediaRows.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = home();
        main.findViewById(R.id.linearStart).performClick();
        assertEquals(MainActivity.EditMode.PHOTO_EDIT, MainActivity.editMode);

        PicsSelectActivity picker = start(PicsSelectActivity.class, shadowOf(main).getNextStartedActivity());
        RecyclerView grid = picker.findViewById(R.id.rvImageAlbum);
        assertTrue(grid.isShown());
        assertEquals(1, grid.getAdapter().getItemCount());
    }

    @Test
    public void myAlbumTileOpensTheFourAlbums() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.linearMyAlbum).performClick();

        ViewAlbumActivity album = start(ViewAlbumActivity.class, shadowOf(main).getNextStartedActivity());
        TabLayout tabs = album.findViewById(R.id.tab_modules);
        assertTrue(tabs.isShown());
        assertEquals(4, tabs.getTabCount());
    }

    @Test
    public void viewerShowsTheAlbumPictureItIsHanded() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        AlbumImage image = new AlbumImage();
        image.setPath(picture.getPath());
        AlbumFragment.sharedImages = new ArrayList<>();
        AlbumFragment.sharedImages.add(image);
        // The album's own intent (AlbumFragment, tap on a picture).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageViewActivity.class).putExtra("orientation", 1).putExtra("mPosition", 0);

        ImageViewActivity viewer = start(ImageViewActivity.class, intent);
        ViewPager pager = viewer.findViewById(R.id.view_pager_album);
        assertTrue(pager.isShown());
        assertEquals(1, pager.getAdapter().getCount());
    }

    @Test
    public void appsHubTileShowsTheThreeHouseAdsInTurnThenTheHub() throws Exception {
        MainActivity main = home();
        AdManager.fullScreenAdType = 0;
        AdManager.adIndex = 0;
        Class<?>[] order = {FullScreenAdBasic.class, FullScreenAdGradient.class, FullScreenAdRoundRect.class};
        Intent adIntent = null;
        for (Class<?> screen : order) {
            main.findViewById(R.id.linearAppHub).performClick();
            adIntent = shadowOf(main).getNextStartedActivity();
            String expected = ApiHolder.listItems.get(AdManager.adIndex).getAppName();
            @SuppressWarnings("unchecked")
            Activity ad = start((Class<Activity>) screen, adIntent);
            TextView name = ad.findViewById(R.id.txtAppName);
            assertTrue(name.isShown());
            assertEquals(expected, name.getText().toString());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        }

        shadowOf(main).receiveResult(adIntent, 100, null);
        AppsHubActivity hub = start(AppsHubActivity.class, shadowOf(main).getNextStartedActivity());
        ViewPager pages = hub.findViewById(R.id.viewpagerApps);
        waitFor(() -> pages.getAdapter() != null);
        assertTrue(pages.isShown());
        assertEquals(4, pages.getAdapter().getCount());
    }

    @Test
    public void thankYouScreenShowsItsText() {
        ThankyouActivity thanks = Robolectric.buildActivity(ThankyouActivity.class).setup().get();
        assertTrue(thanks.findViewById(R.id.text_container).isShown());
    }
}
