/*
 * Launches and drives the app's home side for Robolectric tests. Before each test, reset() pauses
 * the frame clock and clears the static ad state. homeController() and home() then start the
 * launcher screen and pump the main looper through idle() and waitFor() until the house-ad data
 * has arrived. houseAds() replaces that data only once no call of the shared OkHttp client is
 * still running. The remaining helpers follow started intents, cut the network, read or confirm
 * the latest dialog, and check store-page intents.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.screens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.R;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.MainActivity;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.ads.AdManager;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.RetrofitClient;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.AdResponse;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.AppState;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.ApiHolder;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the home side as the app starts it: shared by HomeScreensTest and HomeJobsTest. */
final class HomeRun {
    /**
     * Holds static helpers only and is never instantiated.
     */
    private HomeRun() {
    }

    /**
     * Frames come only as the clock is moved (the screens' ad pulses restart each other at every end, so a free-running
     * frame clock never idles). The house-ad statics outlive each test's app, so they start over with it: the data is
     * what this test's app start loads from the content server, the rotations begin at their first place.
     */
    static void reset() {
        ShadowChoreographer.setPaused(true);
        ApiHolder.houseAds = null;
        ApiHolder.houseAdBanners = null;
        AdManager.lastAdTime = 0;
        AdManager.sharedBannerIndex = 0;
        AdManager.sharedPromoIndex = 0;
        AdManager.adIndex = 0;
        AdManager.fullScreenAdType = 1;
        // Ads start off and the home-loaded callback is cleared, so a callback stored by an
        // earlier test's screen cannot fire into this test.
        AdManager.adsEnabled = false;
        AdManager.onHomeAdsLoaded = null;
        // Cleared so that the update dialog is judged afresh by each test's app start.
        AppState.updateDialogShown = false;
    }

    /**
     * Moves the main thread's clock by ms, a frame (16 ms) at a time: each frame lifts the barrier the last layout
     * pass set, so the messages posted meanwhile (the ad stand-ins' answers) run in between, as on a device.
     */
    static void idle(long ms) {
        // The last step takes only what is left. For example, idle(1100) runs 68 steps of 16 ms
        // (1088 ms) and one of 12 ms, and idle(20) runs steps of 16 and 4 ms.
        for (long done = 0; done < ms; done += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, ms - done)));
        }
    }

    /** Lets the main thread run frames and the server's answers until done holds (10 s at most). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The deadline is on the wall clock because the server's answers come in on real threads,
        // not on the looper clock. On timeout the method just returns, so callers see the unmet
        // condition themselves.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle(20);
            // The real sleep gives OkHttp's threads time to deliver an answer before the next pass
            // of frames.
            Thread.sleep(20);
        }
    }

    /**
     * The launcher screen started as the launcher does, right after the app start, before the house-ad data has come;
     * returned once the data has come (the screen is then built again), its ad chain run and its taps past the 1 s
     * debounce.
     */
    static ActivityController<MainActivity> homeController() throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        // Resolving the launch intent from the package manager gives MainActivity the same action
        // and category the launcher would send.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        // reset() nulled the banners, so a non-null value means this app start's answer has run.
        waitFor(() -> ApiHolder.houseAdBanners != null);
        // The 1100 ms carries the screen's taps past the 1 s debounce.
        idle(1100);
        return home;
    }

    /**
     * Returns the activity only, so callers cannot drive its lifecycle any further.
     */
    static MainActivity home() throws InterruptedException {
        return homeController().get();
    }

    /** House-ad data of three promos and one banner. */
    static final String THREE_PROMOS = "{promos:[{packageName:'p.a',image:'a.png'},{packageName:'p.b',image:'b.png'},"
            + "{packageName:'p.c',image:'c.png'}],banners:[{icon:'',appName:'',rating:'',installs:'',description:''}]}";

    /**
     * The test's house-ad data, the rotations at their first place; set once the app start's own fetch has ended and its
     * answer has run, so that it does not replace them.
     */
    static void houseAds(String json) throws InterruptedException {
        // Casts Retrofit's call factory to OkHttpClient; its dispatcher counts the calls still in
        // flight.
        Dispatcher calls = ((OkHttpClient) RetrofitClient.getClient().callFactory()).dispatcher();
        // Waiting until no call is running means the app start's own answer cannot arrive later
        // and overwrite the data set below.
        waitFor(() -> calls.runningCallsCount() == 0);
        // Runs the answer's main-thread callback, already posted, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
        ApiHolder.houseAds = new Gson().fromJson(json, AdResponse.class);
        // The banners are taken from the same parsed response, so the two statics always agree.
        ApiHolder.houseAdBanners = ApiHolder.houseAds.getBanners();
        AdManager.sharedBannerIndex = 0;
        AdManager.sharedPromoIndex = 0;
    }

    /** Starts the screen the intent names, as the system would. */
    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // Robolectric builds whatever class it is given, so this assert is what proves the intent
        // really targets that screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void offline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what the app reads as being offline.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    /** The title of the house dialog (user_share_dialog) shown last. */
    static String dialogTitle() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString();
    }

    /** Confirms the house dialog shown last. */
    static void confirmDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.cardopen).performClick();
    }

    /** The next screen the activity started is the store page of the package. */
    static void assertStorePage(Activity from, String packageName) {
        // getNextStartedActivity removes the intent it returns, so repeated calls check successive
        // starts, one per tap.
        Intent store = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The data must be the store's details page with the package name appended as the id.
        assertEquals("https://play.google.com/store/apps/details?id=" + packageName, store.getDataString());
    }
}
