package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.AppController;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.R;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.ImageViewActivity;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.MainActivity;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.ViewAlbumActivity;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.fragment.AlbumFragment;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.AlbumImage;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import stubs.server.ContentServer;

/** Each screen of the home side starts from the intent its caller builds and shows its layout (jobs: HomeJobsTest). */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {

    @BeforeClass
    public static void startServer() {
        ContentServer.start();
    }

    @Before
    public void reset() {
        HomeRun.reset();
    }

    @Test
    public void homeIsTheLauncherOfTheApp() throws Exception {
        MainActivity main = HomeRun.home();
        assertTrue(main.getApplication() instanceof AppController);
        assertTrue(main.findViewById(R.id.linearStart).isShown());
    }

    @Test
    public void myAlbumTileOpensTheFourAlbums() throws Exception {
        MainActivity main = HomeRun.home();
        main.findViewById(R.id.linearMyAlbum).performClick();

        ViewAlbumActivity album = HomeRun.start(ViewAlbumActivity.class, shadowOf(main).getNextStartedActivity());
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

        ImageViewActivity viewer = HomeRun.start(ImageViewActivity.class, intent);
        ViewPager pager = viewer.findViewById(R.id.view_pager_album);
        assertTrue(pager.isShown());
        assertEquals(1, pager.getAdapter().getCount());
    }
}
