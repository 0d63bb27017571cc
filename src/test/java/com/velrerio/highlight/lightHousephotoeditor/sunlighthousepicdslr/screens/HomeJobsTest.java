/*
 * Robolectric tests that drive the home screen, its house ads, the apps hub and the thank-you
 * screen through clicks, much as a user would, and check the intents, dialogs, toasts and views
 * that result. A stub content server is started once for the class. Before each test, HomeRun's
 * state is reset and a fake MediaStore provider holding two images is registered. Activities are
 * linked only through static state (MainActivity.editMode, the ApiHolder lists and the AdManager
 * indexes), so a later step reads what an earlier click left there. Started intents are read from
 * the activity shadows, and each read consumes one.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.screens;

import static com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.screens.HomeRun.assertStorePage;
import static com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.screens.HomeRun.confirmDialog;
import static com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.screens.HomeRun.dialogTitle;
import static com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.screens.HomeRun.home;
import static com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.screens.HomeRun.idle;
import static com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.screens.HomeRun.start;
import static com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.screens.HomeRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.AppController;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.R;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.AppsHubActivity;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.FullScreenAdBasic;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.FullScreenAdGradient;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.FullScreenAdRoundRect;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.MainActivity;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.MainActivity.EditMode;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.PicsSelectActivity;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.ThankyouActivity;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.ads.AdManager;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.AdResponse;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.RetrofitClient;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.AdsResponse;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.ApiHolder;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.StorageUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import retrofit2.Retrofit;
import stubs.server.ContentServer;

/** Every job of the home screen, its house ads, the apps hub and the goodbye screen, run as a user runs it. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * The application id that the share text, the rate dialog and the update prompt must point at.
     * It is also the package passed to assertStorePage for this app.
     */
    private static final String PACKAGE = "com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr";

    /**
     * Runs once before any test in the class, so every test and every activity built in it talks
     * to the same running stub server.
     */
    @BeforeClass
    public static void startServer() {
        ContentServer.start();
    }

    @Before
    public void reset() {
        // Clears HomeRun's shared state first, so the provider registered next and the activities
        // built later start from a known point rather than from the previous test's leftovers.
        HomeRun.reset();
        // Registered on every run because Robolectric gives each test a fresh application, which
        // drops the previous test's provider.
        Robolectric.setupContentProvider(MediaTable.class, MediaStore.AUTHORITY);
        // The two rows sit in different buckets and have different ids, which is why the mode-tile
        // test expects exactly 2 entries in the bucket index.
        MediaTable.add("/pics/Camera/a.jpg", "Camera", "10");
        MediaTable.add("/pics/Shots/c.png", "Shots", "20");
    }

    private static void allowStorage() {
        // Grants read and write on the application shadow. The permission-request test leaves this
        // out on purpose so that the mode tile has to ask first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static AppsHubActivity hub() throws InterruptedException {
        // setup() drives the hub through create, start and resume, so its loading of server or
        // stored data has already begun when the wait below starts.
        AppsHubActivity hub = Robolectric.buildActivity(AppsHubActivity.class, new Intent(RuntimeEnvironment.getApplication(), AppsHubActivity.class)).setup().get();
        // Waits for either outcome, an adapter on the pager or the visible no-data text, so the
        // same helper serves the online, offline and error-answer tests.
        waitFor(() -> ((ViewPager) hub.findViewById(R.id.viewpagerApps)).getAdapter() != null || hub.findViewById(R.id.textNoData).isShown());
        // Gives the hub another short idle so that work queued after the adapter or the no-data
        // text appeared has run before callers inspect tabs or lists.
        idle(100);
        return hub;
    }

    private static String tabs(AppsHubActivity hub) {
        TabLayout tabs = hub.findViewById(R.id.tabViewPagerApps);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // No comma goes before the first title, so three tabs named Home, Top and New give
            // "Home,Top,New". A hub with no tabs gives an empty string.
            titles.append(i == 0 ? "" : ",").append(tabs.getTabAt(i).getText());
        }
        return titles.toString();
    }

    // ---- Home: the four modes, album is in HomeScreensTest

    @Test
    public void eachModeTileSetsItsModeIndexesTheGalleryAndOpensThePicker() throws Exception {
        // Storage is granted up front so each tile goes straight to indexing and the picker,
        // without the permission round trip.
        allowStorage();
        MainActivity main = home();
        AppController app = AppController.getInstance();
        int[] tiles = {R.id.linearStart, R.id.linearBlurShape, R.id.linearBWShape, R.id.linearPencilSketch};
        EditMode[] modes = {EditMode.PHOTO_EDIT, EditMode.BLUR_3D, EditMode.BLUR_SHAPE, EditMode.PENCIL_SKETCH};
        for (int i = 0; i < tiles.length; i++) {
            // Keeps the current index object so the assertNotSame below can prove that each click
            // built a new index rather than reusing the old one.
            Object index = app.getBucketImages();
            main.findViewById(tiles[i]).performClick();
            assertEquals(modes[i], MainActivity.editMode);
            assertNotSame(index, app.getBucketImages());
            assertEquals(2, app.getBucketImages().size());
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent started by its own tile.
            assertEquals(PicsSelectActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            // Advances the clock before the next tile, as the other repeated-click tests do
            // between taps.
            idle(1100);
        }
    }

    @Test
    public void aModeTileAsksForStorageFirstAndOpensThePickerOnceAllowed() throws Exception {
        // No permission is granted here, so the click must take the request path instead of
        // opening the picker.
        MainActivity main = home();
        main.findViewById(R.id.linearPencilSketch).performClick();
        idle(100);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // Robolectric records the permission request as a started intent with this action.
        // Consuming it here also means the next read returns the picker intent.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());

        allowStorage();
        // The result is delivered by hand with the same request code that was asked for, which is
        // what the activity matches on before it carries on with the chosen mode.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle(100);
        // The mode chosen before the request survives the round trip and is not set again by the
        // result.
        assertEquals(EditMode.PENCIL_SKETCH, MainActivity.editMode);
        assertEquals(PicsSelectActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- Home: share, rate, more apps, privacy, update prompt

    @Test
    public void shareSendsTheShareText() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.imgShare).performClick();
        Intent send = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // Only the tail of the text is pinned: the quoted app name followed by the store address
        // for this package. Any wording before it may change freely.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("'" + main.getString(R.string.app_name)
                + "' at\n https://play.google.com/store/apps/details?id=" + PACKAGE));
    }

    @Test
    public void rateShowsItsDialogThenTheAppsStorePage() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.linearRate).performClick();
        assertEquals("If you like our App, please give Rate", dialogTitle());
        // The confirmDialog helper presses the positive button of the dialog whose title was just
        // read, and that press is what starts the store intent.
        confirmDialog();
        assertStorePage(main, PACKAGE);
    }

    @Test
    public void moreAppsTileAndButtonShowTheirDialogThenTheDevelopersStorePage() throws Exception {
        MainActivity main = home();
        // The tile and the button share one flow, so both are run through the same checks in turn.
        for (int button : new int[]{R.id.linearmore, R.id.btnMoreApps}) {
            main.findViewById(button).performClick();
            assertEquals("Would you like to see our other apps ?", dialogTitle());
            confirmDialog();
            assertEquals("https://play.google.com/store/apps/developer?id=Example Studio", shadowOf(main).getNextStartedActivity().getDataString());
            idle(1100);
        }
    }

    @Test
    public void privacyOpensTheDevelopersUrlOrSaysWhyNot() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.text_privacy).performClick();
        // This tap happens while the developers list is still present, so it opens the privacy
        // address.
        assertEquals("http://content.example/privacy.html", shadowOf(main).getNextStartedActivity().getDataString());

        // Emptying the developers list while still online isolates the not-available toast from
        // the offline case.
        ApiHolder.houseAds.getDevelopers().clear();
        main.findViewById(R.id.text_privacy).performClick();
        assertEquals("Privacy Policy Not Available Right Now", ShadowToast.getTextOfLatestToast());

        HomeRun.offline();
        main.findViewById(R.id.text_privacy).performClick();
        assertEquals(main.getString(R.string.no_internet_message), ShadowToast.getTextOfLatestToast());
        // Both the emptied-list tap and the offline tap are checked here, because the only earlier
        // intent was already consumed at the first privacy check.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void theServersVersionSwitchesTheUpdatePromptOnOnce() throws Exception {
        // The home screen is built only once ads are enabled, so the server's answer, including
        // its version, is in place when the screen starts.
        waitFor(() -> AdManager.adsEnabled);
        MainActivity main = home();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals("New Version 5 Available", ((TextView) prompt.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // A short idle follows the click so the store intent started by the button has been posted
        // before it is checked.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(16);
        assertStorePage(main, PACKAGE);

        // A second home screen must not raise another prompt, so the dialogs shown across the
        // whole test still total one.
        home();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    // ---- House ads on home

    @Test
    public void theAdChainEndsInTheInstallBannerWhoseTapOpensItsStorePage() throws Exception {
        MainActivity main = home();
        // The first banner in the shared list is expected to be the one on screen, because nothing
        // has moved the banner index yet.
        AdResponse.BannerItem first = ApiHolder.houseAdBanners.get(0);
        // The native view stays gone and the install banner takes its place, which is the end of
        // the ad chain.
        assertEquals(View.GONE, main.findViewById(R.id.nativeView).getVisibility());
        assertTrue(main.findViewById(R.id.qctbanner).isShown());
        assertEquals(first.getAppName(), ((TextView) main.findViewById(R.id.txtAppNamebanner)).getText().toString());
        main.findViewById(R.id.btnInstall2).performClick();
        assertStorePage(main, first.getPackageName());
    }

    @Test
    public void thePromoImageOpensTheInstallDialogThenItsStorePage() throws Exception {
        MainActivity main = home();
        assertTrue(main.findViewById(R.id.imgAd).isShown());
        // The promo is read through the shared index before any tap, and every tap must open this
        // same promo.
        AdResponse.Promo shown = ApiHolder.houseAds.getPromos().get(AdManager.sharedPromoIndex);
        for (int tap = 0; tap < 2; tap++) {  // each tap opens the promo shown, so the second one too
            idle(1100);
            main.findViewById(R.id.imgAd).performClick();
            assertEquals("Would you like to install this App?", dialogTitle());
            confirmDialog();
            assertStorePage(main, shown.getPackageName());
        }
        AppsHubActivity hub = hub();
        // Read after the hub is built, because the hub shares AdManager.sharedPromoIndex and may
        // have moved it.
        AdResponse.Promo hubShown = ApiHolder.houseAds.getPromos().get(AdManager.sharedPromoIndex);
        for (int tap = 0; tap < 2; tap++) {
            hub.findViewById(R.id.imgAd).performClick();
            confirmDialog();
            assertStorePage(hub, hubShown.getPackageName());
        }
    }

    @Test
    public void thePromoTurnsEvery4sWhileResumedAndATapOpensTheStorePageOfThePromoShown() throws Exception {
        ActivityController<MainActivity> home = HomeRun.homeController();
        MainActivity main = home.get();
        TextView title = main.findViewById(R.id.promo_button_text);
        String first = ApiHolder.houseAds.getPromos().get(0).getTitle();
        String second = ApiHolder.houseAds.getPromos().get(1).getTitle();
        assertEquals(first, title.getText().toString());
        // Three seconds after the screen is built the title has already turned from the first
        // promo to the second.
        idle(3000);
        assertEquals(second, title.getText().toString());
        ImageSwitcher picture = main.findViewById(R.id.promo_button_image);
        for (int i = 0; i < picture.getChildCount(); i++) {
            BitmapDrawable shown = (BitmapDrawable) ((ImageView) picture.getChildAt(i)).getDrawable();
            // Each switcher child either holds no drawable yet or holds a bitmap, never a drawable
            // without its bitmap.
            assertTrue(shown == null || shown.getBitmap() != null);
        }

        // Pausing and resuming restarts the cycle, and a full 4000 later the title shows the first
        // promo again.
        home.pause().resume();
        idle(4000);
        assertEquals(first, title.getText().toString());
        home.pause();
        // While paused the promo does not turn, even over two full periods.
        idle(8000);
        assertEquals(first, title.getText().toString());

        home.resume();
        main.findViewById(R.id.layoutPromo).performClick();
        assertEquals("Would you like to install this App?", dialogTitle());
        // The rotation goes on while the install dialog is open.
        idle(4000);
        assertEquals(second, title.getText().toString());
        confirmDialog();
        // The store page is still that of the promo tapped (index 0), not the one that turned in
        // while the dialog was open.
        assertStorePage(main, ApiHolder.houseAds.getPromos().get(0).getPackageName());
    }

    @Test
    public void withPromosButNoBannersThePromoStillTurnsAndTheHubShowsItsImageAd() throws Exception {
        ActivityController<MainActivity> home = HomeRun.homeController();
        // The banners are emptied after the screen is built, so only the resume path runs with no
        // banners, and the promo must still turn to index 1.
        ApiHolder.houseAdBanners.clear();
        home.pause().resume();
        idle(4000);
        assertEquals(ApiHolder.houseAds.getPromos().get(1).getTitle(), ((TextView) home.get().findViewById(R.id.promo_button_text)).getText().toString());

        ImageView adImage = hub().findViewById(R.id.imgAd);
        // The hub's image ad loads after the hub is built, so the test waits for the drawable
        // before asserting it.
        waitFor(() -> adImage.getDrawable() != null);
        assertTrue(adImage.getDrawable() != null);
    }

    @Test
    public void aBannerHiddenForAnEmptyIconOrOfflineShowsAgainOnTheNextResumeWithABanner() throws Exception {
        ActivityController<MainActivity> home = HomeRun.homeController();
        View homeBanner = home.get().findViewById(R.id.qctbanner);
        // The banner at the current shared index is replaced with one whose icon is an empty
        // string, which the next resume must hide.
        ApiHolder.houseAdBanners.set(AdManager.sharedBannerIndex, new com.google.gson.Gson().fromJson("{\"icon\":\"\",\"appName\":\"No Icon\","
                + "\"rating\":\"4.0\",\"installs\":\"1K+\",\"description\":\"\",\"packageName\":\"com.example.noicon\"}", AdResponse.BannerItem.class));
        home.pause().resume();
        assertFalse(homeBanner.isShown());
        // A further resume shows a banner again, per the test name.
        home.pause().resume();
        assertTrue(homeBanner.isShown());

        ActivityController<AppsHubActivity> hub = Robolectric.buildActivity(AppsHubActivity.class).setup();
        View hubBanner = hub.get().findViewById(R.id.qctbanner);
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is saved so that it can be put back after going offline.
        NetworkInfo online = manager.getActiveNetworkInfo();
        HomeRun.offline();
        hub.pause().resume();
        assertFalse(hubBanner.isShown());
        // Restoring the saved info brings the hub back online, and its next resume shows the
        // banner again.
        shadowOf(manager).setActiveNetworkInfo(online);
        hub.pause().resume();
        assertTrue(hubBanner.isShown());
    }

    // ---- Apps hub button: three full-screen house ads in turn, each leading to the hub

    @Test
    public void appsHubButtonShowsTheThreeHouseAdsInTurnEachLeadingToTheHub() throws Exception {
        MainActivity main = home();
        // Four entries for three screens: the fourth tap wraps round to the basic screen.
        Class<?>[] order = {FullScreenAdBasic.class, FullScreenAdGradient.class, FullScreenAdRoundRect.class, FullScreenAdBasic.class};
        for (Class<?> screen : order) {
            main.findViewById(R.id.linearAppHub).performClick();
            Intent adIntent = shadowOf(main).getNextStartedActivity();
            // The expected name is read after the click, through AdManager.adIndex, because the
            // click sets that index for the ad it opens.
            String expected = ApiHolder.houseAdBanners.get(AdManager.adIndex).getAppName();
            @SuppressWarnings("unchecked")
            Activity ad = start((Class<Activity>) screen, adIntent);
            // The unchecked cast is needed because the order array holds Class<?> while start
            // takes a Class<Activity>.
            assertEquals(expected, ((TextView) ad.findViewById(R.id.txtAppName)).getText().toString());
            ad.findViewById(R.id.btnClose).performClick();
            assertTrue(ad.isFinishing());
            // The ad's result is fed back by hand so that the home screen's result handling runs
            // and opens the hub.
            shadowOf(main).receiveResult(adIntent, shadowOf(ad).getResultCode(), null);
            assertEquals(AppsHubActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            idle(1100);
        }
    }

    @Test
    public void appsHubButtonOfflineSaysSo() throws Exception {
        MainActivity main = home();
        HomeRun.offline();
        main.findViewById(R.id.linearAppHub).performClick();
        assertEquals(main.getString(R.string.no_internet_message), ShadowToast.getTextOfLatestToast());
        // Besides the toast, no ad or hub intent is started when offline.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    // ---- Apps hub

    @Test
    public void theHubShowsATabPerListAndCategoryWithItsAppsAndKeepsACopy() throws Exception {
        AppsHubActivity hub = hub();
        // The three list tabs come first and the category tabs follow, so the served data with one
        // category, Photo, gives four tabs.
        assertEquals("Home,Top,New,Photo", tabs(hub));
        RecyclerView homeApps = hub.findViewById(R.id.recyclerApps);
        assertEquals(2, homeApps.getAdapter().getItemCount());
        File copy = StorageUtils.getStoreAdDataDir(hub);
        // The kept copy is parsed back as an AdsResponse, which shows that the hub stored the
        // served data in full rather than only what it displays.
        AdsResponse kept = new com.google.gson.Gson().fromJson(new String(Files.readAllBytes(copy.toPath())), AdsResponse.class);
        assertEquals("Photo", kept.getCategories().get(0).getName());
    }

    @Test
    public void offlineTheHubReadsItsCopyOrShowsTheNoDataText() throws Exception {
        HomeRun.offline();
        // With no stored copy and no network, the hub falls back to the no-data text.
        AppsHubActivity empty = hub();
        assertTrue(empty.findViewById(R.id.textNoData).isShown());

        // The earlier hub is used here only as a Context to locate the copy file, and an empty
        // copy must also end in the no-data text.
        StorageUtils.writeStringToFile(StorageUtils.getStoreAdDataDir(empty), "");
        assertTrue(hub().findViewById(R.id.textNoData).isShown());

        // A copy holding only newApps must yield a single New tab with its one app.
        StorageUtils.writeStringToFile(StorageUtils.getStoreAdDataDir(empty), "{\"newApps\":[{\"appName\":\"B\",\"packageName\":\"com.example.b\"}]}");
        AppsHubActivity hub = hub();
        assertEquals("New", tabs(hub));
        assertEquals(1, ((RecyclerView) hub.findViewById(R.id.recyclerApps)).getAdapter().getItemCount());
    }

    @Test
    public void anErrorAnswerShowsTheHubsCopy() throws Exception {
        // The static client is swapped through reflection so that the hub's request gets no usable
        // answer and the hub falls back to its stored copy.
        Field client = RetrofitClient.class.getDeclaredField("retrofit");
        client.setAccessible(true);
        // Callbacks are posted to the main looper, so they run when Robolectric idles that looper,
        // inside the hub helper's wait.
        client.set(null, new Retrofit.Builder().baseUrl("http://apps.example/none/").callbackExecutor(new Handler(Looper.getMainLooper())::post).build());
        try {
            StorageUtils.writeStringToFile(StorageUtils.getStoreAdDataDir(RuntimeEnvironment.getApplication()), "{\"newApps\":[{\"appName\":\"B\",\"packageName\":\"com.example.b\"}]}");
            assertEquals("New", tabs(hub()));
        } finally {
            // Runs even if an assertion fails, so the replaced client does not carry into later
            // tests.
            client.set(null, null);
        }
    }

    @Test
    public void theHubsRateDialogOpensTheAppsStorePageAndHomeLeavesTheHub() throws Exception {
        AppsHubActivity hub = hub();
        // The hub's like button reuses the home screen's rate dialog and leads to this app's store
        // page.
        hub.findViewById(R.id.img_likeApp).performClick();
        assertEquals("If you like our App, please give Rate", dialogTitle());
        confirmDialog();
        assertStorePage(hub, PACKAGE);
        hub.findViewById(R.id.img_home).performClick();
        assertTrue(hub.isFinishing());
    }

    // ---- Thank-you

    @Test
    public void backOnHomeOpensTheGoodbyeScreenWhichClosesTheApp() throws Exception {
        MainActivity main = home();
        // Back finishes home and starts the goodbye screen, which is read from the shadow and
        // started below.
        main.onBackPressed();
        assertTrue(main.isFinishing());
        ThankyouActivity thanks = start(ThankyouActivity.class, shadowOf(main).getNextStartedActivity());
        assertTrue(thanks.findViewById(R.id.text_container).isShown());
        // The goodbye screen closes itself by the time 2000 has passed.
        idle(2000);
        assertTrue(thanks.isFinishing());
    }
}
