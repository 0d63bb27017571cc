/*
 * Checks that a home-screen tile opens its screen, using HomeRun against the content server. The
 * server starts once for the class, and every test begins with HomeRun.reset(). The test then taps
 * a tile and starts the screen from the intent that the tap recorded.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.material.tabs.TabLayout;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.R;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.MainActivity;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.ViewAlbumActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ContentServer;

/** Each screen of the home side starts from the intent its caller builds and shows its layout (jobs: HomeJobsTest). */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {

    @BeforeClass
    public static void startServer() {
        // Started once, because every test's app start fetches house-ad data from it and home()
        // waits for that data.
        ContentServer.start();
    }

    @Before
    public void reset() {
        HomeRun.reset();
    }

    @Test
    public void myAlbumTileOpensTheFourAlbums() throws Exception {
        MainActivity main = HomeRun.home();
        main.findViewById(R.id.linearMyAlbum).performClick();

        // The album screen is built from the recorded intent, so the test fails if the tap starts
        // any other screen.
        ViewAlbumActivity album = HomeRun.start(ViewAlbumActivity.class, shadowOf(main).getNextStartedActivity());
        TabLayout tabs = album.findViewById(R.id.tab_modules);
        assertTrue(tabs.isShown());
        // The album screen must show exactly four tabs.
        assertEquals(4, tabs.getTabCount());
    }
}
