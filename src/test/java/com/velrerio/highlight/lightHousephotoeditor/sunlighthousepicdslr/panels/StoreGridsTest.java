/*
 * Drives each store panel of the editor against the content server. fetch pulls a kind's list
 * through the same Retrofit client and JSON body the editor uses, host attaches the panel to a
 * bare resumed activity, and tapAndConfirm taps one cell and presses the dialog's confirm card.
 * Most tests then check two things: what the listener lambdas put in the shared got list, and what
 * the matching DAO reads back as the first saved row. The DAOs open the database through the
 * activity that host last built, so host must run before any DAO read. The server is started once
 * for the whole class.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.panels;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.R;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.fragment.FrameFragment;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.fragment.FrameGridFragment;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.fragment.ShapeGridFragment;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.fragment.StickerFragment;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.fragment.StickerGridFragment;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.fragment.StickerGridFragment3;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.fragment.StickerTabFragment;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.ApiInterface;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.RetrofitClient;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.dao.BgBorderDao;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.dao.BwShapeDao;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.dao.OverlayDao;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.dao.PaintDao;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.dao.FrameDao;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.dao.PhotoShapeDao;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.dao.StickerDao;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.AdService;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.BlurService;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.BorderService;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.CategoryService;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.ShapeResponse;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.StickerResponse;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.ApiHolder;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.server.ContentServer;

/**
 * The download grids, fed as the editor feeds them from the content server: a tap, answered "yes" in the confirm
 * dialog, loads the item, saves its row and hands it to the editor's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreGridsTest {
    /**
     * API is the base that fetch appends a kind to. CDN and ASSETS are the prefixes the panels put
     * in front of an item's relative path, and the tests rebuild the expected URLs from them.
     */
    private static final String API = "http://assets.example/api/public/com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr/";
    private static final String CDN = "http://cdn.example/";
    private static final String ASSETS = "http://assets.example/";

    /**
     * Collects whatever the listener lambdas pass, flattened in argument order. One assertEquals
     * against asList(...) then checks position, URL and the fromGrid flag together. JUnit builds a
     * new instance per test, so it starts empty each time.
     */
    private final List<Object> got = new ArrayList<>();
    /**
     * Set by host to the latest activity. The DAO reads use it to reach the app's database.
     */
    private AppCompatActivity activity;
    /**
     * Kept from the last host call so the restart test can drive the activity's lifecycle and save
     * its state.
     */
    private ActivityController<AppCompatActivity> controller;
    /** Whether the listener had been called when the "yes" click returned, i.e. the load ran in the click. */
    private boolean heardInClick;

    /**
     * Runs once before any test; every fetch depends on the server being up.
     */
    @BeforeClass
    public static void startServer() {
        ContentServer.start();
    }

    /** The server's items of kind, none held yet, as the editor asks for them. */
    private static <T> T fetch(String kind, String key, Class<T> type) throws Exception {
        // Sends the kind's key with an empty list. execute is synchronous, so the test thread
        // blocks until the server answers. The raw body string is then parsed by Gson into the
        // given response type. If Retrofit has no body, as for a non-success reply, the chained
        // string call throws and the test fails here.
        String json = RetrofitClient.getClient().create(ApiInterface.class)
                .getUrlData(API + kind, ApiHolder.toJsonObject(key, new ArrayList<>())).execute().body().string();
        return new Gson().fromJson(json, type);
    }

    /** Shows panel in a plain activity and returns its view. */
    private View host(Fragment panel) {
        // setup drives the activity to resumed. commitNow then attaches the panel synchronously,
        // and idling the main looper runs the work it posts, such as its first layout. That lets
        // getView and findViewHolderForAdapterPosition work right after host returns.
        controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        activity = controller.get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return panel.getView();
    }

    /** Checks the grid shows count cells, taps the one at position, answers yes, and waits for the listener or a toast. */
    private void tapAndConfirm(View panel, int gridId, int count, int position) throws InterruptedException {
        RecyclerView grid = panel.findViewById(gridId);
        // The count is checked first so a panel that dropped or duplicated items fails before any
        // tap.
        assertEquals(count, grid.getAdapter().getItemCount());
        // findViewHolderForAdapterPosition returns a holder only for laid-out positions, so
        // position must be among the cells the first layout showed.
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The confirm dialog is the latest dialog shown, and its cardopen view is the "yes"
        // control.
        ShadowDialog.getLatestDialog().findViewById(R.id.cardopen).performClick();
        // Read before any idling. If got is already filled here, the listener ran synchronously
        // inside the click; otherwise it ran from posted or background work.
        heardInClick = !got.isEmpty();
        // Polls for up to 10 s, idling the main looper between 20 ms sleeps so a load finishing on
        // another thread can post its callback. A toast also ends the wait, so failure paths don't
        // hang. A timeout is not an error by itself; the assertions after the call fail instead.
        long end = System.currentTimeMillis() + 10_000;
        while (got.isEmpty() && ShadowToast.shownToastCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The tab labels of a store, one per category. */
    private static List<String> tabNames(View store) {
        // The tab strip is the first child of the viewpager_tab view. Each child of the strip is
        // one tab whose custom view holds a textView label, read in tab order.
        ViewGroup strip = (ViewGroup) ((ViewGroup) store.findViewById(R.id.viewpager_tab)).getChildAt(0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            names.add(((TextView) strip.getChildAt(i).findViewById(R.id.textView)).getText().toString());
        }
        return names;
    }

    private static Fragment firstPage(View store) {
        // Callers use getView on the result. So this relies on getItem(0) handing back the page
        // fragment the pager has already attached, not a new one with no view.
        return ((FragmentPagerAdapter) ((ViewPager) store.findViewById(R.id.viewpager)).getAdapter()).getItem(0);
    }

    @Test
    public void frameGridSavesAndAppliesTheTappedFrame() throws Exception {
        // Frames are fetched under the same word as both kind and key. The second frame (position
        // 1) is tapped below.
        BlurService frames = fetch("Frames", "Frames", BlurService.class);
        View grid = host(new FrameFragment((p, url, fromGrid) -> got.addAll(asList(p, url, fromGrid)), frames, true));
        tapAndConfirm(grid, R.id.frameRecyclerView, frames.getFrames().size(), 1);
        String url = CDN + frames.getFrames().get(1).getFrameImage();
        // The listener must get 0, not the tapped position 1, as its first argument. The URL must
        // be the CDN prefix plus the frame's image path, and fromGrid must be true.
        assertEquals(asList(0, url, true), got);
        // get(0) works because each test starts with an empty database, so the tapped frame is the
        // only row.
        BlurService.FrameItem row = new FrameDao().loadFrames(activity).get(0);
        assertEquals(asList(frames.getFrames().get(1).getId(), url), asList(row.getFrameId(), row.getFrameImage()));
    }

    @Test
    public void bgBorderGridSavesAndAppliesTheTappedBorder() throws Exception {
        // The BGBorder kind answers under the BGBorders key, and the list comes from the AdService
        // response.
        ArrayList<AdService.BorderItem> borders = fetch("BGBorder", "BGBorders", AdService.class).getBgBorders();
        View grid = host(new StickerGridFragment((p, url, fromGrid) -> got.addAll(asList(p, url, fromGrid)), borders, true));
        tapAndConfirm(grid, R.id.stickerRecyclerView, borders.size(), 1);
        // Border URLs use a different host prefix from CDN and ASSETS; the saved row must keep the
        // same full URL.
        String url = "http://media.example/" + borders.get(1).getImage();
        assertEquals(asList(0, url, true), got);
        AdService.BorderItem row = new BgBorderDao().loadBgBorders(activity).get(0);
        assertEquals(asList(borders.get(1).getId(), url), asList(row.getBorderId(), row.getImage()));
    }

    @Test
    public void paintGridSavesAndAppliesEveryImageOfTheTappedPaint() throws Exception {
        BorderService paints = fetch("Paint", "Paints", BorderService.class);
        BorderService.FrameItem paint = paints.getPaints().get(1);
        // Only the number of bitmaps is recorded. It must equal the number of image paths the
        // paint lists, which means every image was loaded.
        View grid = host(new StickerGridFragment3((p, bitmaps, fromGrid) -> got.addAll(asList(p, bitmaps.size(), fromGrid)), paints, false));
        tapAndConfirm(grid, R.id.stickerRecyclerView, paints.getPaints().size(), 1);
        // Requires the callback to come after the click returned, not from within it.
        assertFalse(heardInClick);
        assertEquals(asList(0, paint.getImages().size(), true), got);
        BorderService.FrameItem row = new PaintDao().loadPaints(activity).get(0);
        List<String> images = new ArrayList<>();
        paint.getImages().forEach(image -> images.add(CDN + image));
        // The row keeps the paint's id, its thumb with the CDN prefix, and every image with the
        // CDN prefix in the listed order.
        assertEquals(asList(paint.getId(), CDN + paint.getThumb(), images), asList(row.getPaintId(), row.getThumb(), row.getImages()));
    }

    @Test
    public void shapeGridsSaveAndApplyTheTappedBwAndPhotoShape() throws Exception {
        // Shape type 1 uses the first pair and type 2 the second, via kinds[type - 1]. One loop
        // body checks both the B&W and the photo shape grid.
        String[][] kinds = {{"BWShape", "BWShapes"}, {"PhotoShape", "PhotoShapes"}};
        for (int type = 1; type < 3; type++) {
            // Cleared so the second pass asserts only its own callback. The database is not
            // cleared, but each kind has its own DAO, so get(0) is still that pass's row.
            got.clear();
            ArrayList<ShapeResponse.ShapeItem> shapes = fetch(kinds[type - 1][0], kinds[type - 1][1], ShapeResponse.class).getShapes();
            View grid = host(new ShapeGridFragment((p, shape, frame, fromGrid) -> got.addAll(asList(p, shape, frame, fromGrid)),
                    false, type, shapes, false));
            tapAndConfirm(grid, R.id.shapeRecyclerView, shapes.size(), 1);
            assertFalse(heardInClick);
            ShapeResponse.ShapeItem item = shapes.get(1);
            String shape = ASSETS + item.getShape();
            // For type 2 the listener gets an empty frame string while the saved row's frame is
            // null. For type 1 both carry the prefixed frame path.
            String frame = type == 2 ? "" : ASSETS + item.getFrame();
            assertEquals(asList(0, shape, frame, true), got);
            ShapeResponse.ShapeItem row = (type == 1 ? new BwShapeDao().loadBwShapes(activity) : new PhotoShapeDao().loadPhotoShapes(activity)).get(0);
            assertEquals(asList(item.getId(), ASSETS + item.getThumb(), shape, type == 2 ? null : frame),
                    asList(row.getShapeId(), row.getThumb(), row.getShape(), row.getFrame()));
        }
    }

    @Test
    public void stickerStoreShowsATabPerCategoryAndSavesAndAppliesTheTappedSticker() throws Exception {
        ArrayList<CategoryService.StickerCategory> categories = fetch("NormalSticker", "NormalStickers", CategoryService.class).getCategories();
        // This listener takes only the path, so got::add records a single value.
        View store = host(new StickerFragment(got::add, categories, false));
        List<String> names = new ArrayList<>();
        categories.forEach(category -> names.add(category.getName()));
        assertEquals(names, tabNames(store));
        CategoryService.StickerCategory.StickerCategoryItem sticker = categories.get(0).getItems().get(0);
        // Taps the first sticker of the first category. Its grid lives on the pager's first page,
        // not in the store's own view.
        tapAndConfirm(firstPage(store).getView(), R.id.stickerRecyclerView, categories.get(0).getItems().size(), 0);
        String url = ASSETS + sticker.getImage();
        assertEquals(asList(url), got);
        CategoryService.StickerCategory.StickerCategoryItem row = new StickerDao().loadStickers(activity).get(0);
        assertEquals(asList(sticker.getId(), url), asList(row.getStickerId(), row.getImage()));
    }

    @Test
    public void overlayStoreShowsATabPerGroupAndSavesAndAppliesTheTappedOverlay() throws Exception {
        ArrayList<StickerResponse.OverlayGroup> groups = fetch("Overlay", "Overlays", StickerResponse.class).getOverlays();
        // The overlay listener has the three-argument form, so position 0 and fromGrid true are
        // checked as for the plain grids.
        View store = host(new StickerTabFragment((p, url, fromGrid) -> got.addAll(asList(p, url, fromGrid)), groups));
        List<String> names = new ArrayList<>();
        groups.forEach(group -> names.add(group.getName()));
        assertEquals(names, tabNames(store));
        StickerResponse.OverlayGroup.OverlayItem overlay = groups.get(0).getItems().get(0);
        tapAndConfirm(firstPage(store).getView(), R.id.stickerRecyclerView, groups.get(0).getItems().size(), 0);
        String url = ASSETS + overlay.getImage();
        assertEquals(asList(0, url, true), got);
        StickerResponse.OverlayGroup.OverlayItem row = new OverlayDao().loadOverlays(activity).get(0);
        assertEquals(asList(overlay.getId(), url), asList(row.getOverlayId(), row.getImage()));
    }

    /** A shape whose image the server lacks is neither recorded nor applied, and the user is told. */
    @Test
    public void shapeGridTellsOfAShapeThatFailsToLoad() throws Exception {
        // The first shape's path is pointed at a file the server doesn't have, and that shape is
        // tapped as a photo shape (type 2).
        ArrayList<ShapeResponse.ShapeItem> shapes = fetch("PhotoShape", "PhotoShapes", ShapeResponse.class).getShapes();
        shapes.get(0).setShape("PhotoShape/missing.png");
        View grid = host(new ShapeGridFragment((p, shape, frame, fromGrid) -> got.add(shape), false, 2, shapes, false));
        tapAndConfirm(grid, R.id.shapeRecyclerView, shapes.size(), 0);
        // Expected: the error toast's text, no listener call and no saved photo-shape row.
        assertEquals(asList("Sorry! An error occurred.", 0, 0),
                asList(ShadowToast.getTextOfLatestToast(), got.size(), new PhotoShapeDao().loadPhotoShapes(activity).size()));
    }

    /** Each panel keeps one set of banners across a stop and a start, and comes back when its killed process is restored. */
    @Test
    public void panelsSurviveARestartAndAProcessRestore() throws Exception {
        ArrayList<CategoryService.StickerCategory> categories = fetch("NormalSticker", "NormalStickers", CategoryService.class).getCategories();
        ArrayList<StickerResponse.OverlayGroup> groups = fetch("Overlay", "Overlays", StickerResponse.class).getOverlays();
        // The panels get null listeners and mostly empty lists; the two tabbed stores get real
        // lists. Only their adView banner container is examined.
        for (Fragment panel : asList(new FrameGridFragment(null, new ArrayList<>(), true), new ShapeGridFragment(null, false, 1, new ArrayList<>(), false),
                new StickerGridFragment(null, new ArrayList<>(), true), new StickerGridFragment3(null, null, false),
                new StickerFragment(null, categories, false), new StickerTabFragment(null, groups))) {
            ViewGroup banners = host(panel).findViewById(R.id.adView);
            int count = banners.getChildCount();
            // A full pause, stop, restart, start and resume cycle. The banner count must equal the
            // count before it, so banners added again on start or resume fail the check, labelled
            // with the panel's class name.
            controller.pause().stop().restart().start().resume();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(panel.getClass().getSimpleName(), count, banners.getChildCount());
            // State saved from the running activity is passed to a new activity's setup, which has
            // the fragment manager recreate the panel from the bundle. The test fails if that
            // recreation throws.
            Bundle state = new Bundle();
            controller.saveInstanceState(state);
            Robolectric.buildActivity(AppCompatActivity.class).setup(state);
        }
    }

    /** With the app's database unable to open, a confirmed item is still applied and the saving dialog closes. */
    @Test
    public void gridsApplyTheTappedItemWhenItsRecordFails() throws Exception {
        ArrayList<AdService.BorderItem> photoBorders = fetch("PhotoBorder", "PhotoBorders", AdService.class).getPhotoBorders();
        ArrayList<AdService.BorderItem> bgBorders = fetch("BGBorder", "BGBorders", AdService.class).getBgBorders();
        ArrayList<CategoryService.StickerCategory> categories = fetch("NormalSticker", "NormalStickers", CategoryService.class).getCategories();
        ArrayList<StickerResponse.OverlayGroup> groups = fetch("Overlay", "Overlays", StickerResponse.class).getOverlays();
        // Frames here get the PhotoBorders list, so all four panels share the stickerRecyclerView
        // id used below.
        for (Fragment panel : asList(new FrameGridFragment((p, url, fromGrid) -> got.add(url), photoBorders, true),
                new StickerGridFragment((p, url, fromGrid) -> got.add(url), bgBorders, true),
                new StickerFragment(got::add, categories, false), new StickerTabFragment((p, url, fromGrid) -> got.add(url), groups))) {
            View view = host(panel);
            // Runs after host, so the panel's own setup has already happened. A directory placed
            // at the database file's path makes the later open fail, so the record step after the
            // confirm fails.
            activity.getDatabasePath("resources_db").mkdirs();
            // The two tabbed stores keep their grid on the pager's first page; the other panels
            // are the grid themselves.
            View grid = panel instanceof StickerFragment || panel instanceof StickerTabFragment ? firstPage(view).getView() : view;
            got.clear();
            // The grid's own count is passed, so only the tap and the confirm are under test here.
            tapAndConfirm(grid, R.id.stickerRecyclerView, ((RecyclerView) grid.findViewById(R.id.stickerRecyclerView)).getAdapter().getItemCount(), 0);
            // Requires exactly one listener call and the latest dialog, the saving one, to be
            // closed. The class name tells which panel failed.
            assertEquals(panel.getClass().getSimpleName(), asList(1, false), asList(got.size(), ShadowDialog.getLatestDialog().isShowing()));
        }
    }
}
