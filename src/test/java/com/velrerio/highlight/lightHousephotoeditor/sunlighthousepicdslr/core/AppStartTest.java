/*
 * Runs the application's start against the local content server and checks the static results it
 * leaves in AppController, AdManager and ApiHolder. Because these results are static fields, each
 * test sets what it depends on before acting. waitFor polls for them while the main looper runs.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.AppController;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.R;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.ads.AdManager;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.ApiHolder;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.StorageUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubs.server.ContentServer;

/** The app's start against the content server: app key, version check, house-ad data. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void startServer() {
        ContentServer.start();
    }

    /** Lets the main thread run the server's answers until done holds (10 s at most). */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Answers arrive on other threads and are posted to the main looper, which Robolectric
        // runs only when idled. On timeout the loop just returns, so the assertions that follow
        // report the failure.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void startMakesTheAppKeyAndTheServerVersionSwitchesAdsOn() throws Exception {
        AppController app = (AppController) RuntimeEnvironment.getApplication();
        // Resetting both fields first makes the later checks prove that this start set them, not
        // an earlier test.
        AdManager.adsEnabled = false;
        AdManager.serverVersion = 0;
        // Calls onCreate again on the application Robolectric already created, so its start runs
        // with the server up.
        app.onCreate();
        // The key is the app name and the dev code joined by an underscore.
        assertEquals(app.getString(R.string.app_name) + "_" + app.getString(R.string.dev_code), AppController.appKey);
        waitFor(() -> AdManager.adsEnabled);
        assertTrue(AdManager.adsEnabled);
        // The version the server answered must be above 3.
        assertTrue(AdManager.serverVersion > 3);
    }

    @Test
    public void offlineTheHouseAdDataComesFromItsCopy() throws Exception {
        AppController app = (AppController) RuntimeEnvironment.getApplication();
        // Writes the saved copy first: one banner with package com.example.b.
        StorageUtils.writeStringToFile(StorageUtils.getHomeAdDataDir(app), "{\"banners\":[{\"packageName\":\"com.example.b\"}]}");
        // With no active network, the constructor below has to use the saved copy.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        new AdManager(app);
        // assertSame requires the banner list to be the very object inside houseAds, not a copy.
        assertSame(ApiHolder.houseAds.getBanners(), ApiHolder.houseAdBanners);
        assertEquals("com.example.b", ApiHolder.houseAdBanners.get(0).getPackageName());
    }
}
