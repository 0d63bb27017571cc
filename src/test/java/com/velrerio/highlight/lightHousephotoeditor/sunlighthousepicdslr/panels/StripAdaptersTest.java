/*
 * Checks the editor's horizontal item strips. Each adapter is built from its built-in list in
 * ShapeConstants plus the rows a DAO loads, placed in a RecyclerView on a bare activity, and
 * tapped through tap. tap clears the shared got list, lays the strip out, checks the item count,
 * clicks one item's image and returns a copy of what the listener recorded. With n built-ins and
 * one saved row, the saved row sits at index n, and tapping it must report n and the saved URL
 * with fromGrid false. Further tests check that the selection stroke follows the tapped item when
 * views are recycled, and that the two effect pickers report the tapped index.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.panels;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.R;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.adapters.EffectAdapter;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.adapters.EffectAdapter2;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.adapters.FrameAdapter;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.adapters.FrameAdapter2;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.adapters.FrameListAdapter;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.adapters.PaintAdapter;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.adapters.PaintAdapter2;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.adapters.ShapeAdapter;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.adapters.TemplateAdapter;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.dao.BgBorderDao;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.dao.BwShapeDao;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.dao.FrameDao;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.dao.OverlayDao;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.dao.PaintDao;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.dao.PhotoBorderDao;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.dao.StickerDao;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.AdService;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.BlurService;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.CategoryService;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.ShapeConstants;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.wysaid.view.ImageGLSurfaceView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.server.ContentServer;

/** The editor's item strips, built as the editor builds them: built-in items, then the saved rows. */
@RunWith(RobolectricTestRunner.class)
public class StripAdaptersTest {
    /**
     * Prefixes for the saved rows' URLs; the expected values are written with the same prefixes,
     * so they compare by equality.
     */
    private static final String CDN = "http://cdn.example/";
    private static final String ASSETS = "http://assets.example/";

    private AppCompatActivity activity;
    /**
     * Filled by the listener lambdas in argument order. tap returns a copy because the next tap
     * clears it.
     */
    private final List<Object> got = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        // Started once for the class; the adapters may load item images from it.
        ContentServer.start();
    }

    @Before
    public void setUp() {
        // A new resumed activity per test. tap replaces its content view on every call.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /** Shows adapter as a strip, checks it holds count items, taps the item at position; returns what the listener got. */
    private List<Object> tap(RecyclerView.Adapter<?> adapter, int count, int position) {
        got.clear();
        RecyclerView strip = new RecyclerView(activity);
        // Horizontal like the editor's strips. Only laid-out positions get holders, so the tapped
        // position must fit in the first layout.
        strip.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        strip.setAdapter(adapter);
        activity.setContentView(strip);
        // Idling lets the strip measure and bind before the count and holder lookups.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(count, adapter.getItemCount());
        View item = strip.findViewHolderForAdapterPosition(position).itemView;
        // Most item layouts put the clickable image under imageView. When there is none, the
        // lookup falls through to the id set by ShapeAdapter.
        View image = item.findViewById(R.id.imageView);
        // ShapeAdapter gives its image the position as id.
        (image != null ? image : item.findViewById(position)).performClick();
        // Copied because got is shared and the next tap clears it.
        return new ArrayList<>(got);
    }

    @Test
    public void eachStripListsItsBuiltInsThenTheSavedRowsAndReportsTheTappedRow() {
        // One saved row per kind, all with id 1.
        new FrameDao().saveFrame(activity, 1, CDN + "Frames/1.png");
        new BgBorderDao().saveBgBorder(activity, 1, "http://media.example/BGBorder/1.png");
        new OverlayDao().saveOverlay(activity, 1, ASSETS + "Overlay/Light/1.png");
        new PhotoBorderDao().savePhotoBorder(activity, 1, CDN + "PhotoBorder/1.png");
        new StickerDao().saveSticker(activity, 1, ASSETS + "NormalSticker/Shapes/1.png");
        // The paint row takes its images as one comma-joined string. The tap below must yield two
        // bitmaps from it.
        new PaintDao().savePaint(activity, 1, CDN + "Paint/1/thumb.png", CDN + "Paint/1/1.png," + CDN + "Paint/1/2.png");
        new BwShapeDao().saveBwShape(activity, 1, ASSETS + "BWShape/1/thumb.png", ASSETS + "BWShape/1/frame.png", ASSETS + "BWShape/1/shape.png");

        // n is the built-in count, so the strip holds n + 1 items. Tapping index n, the saved
        // frame, must report n, its URL and fromGrid false.
        int n = ShapeConstants.frameList.size();
        assertEquals(asList(n, CDN + "Frames/1.png", false), tap(new FrameAdapter(activity, new FrameDao().loadFrames(activity),
                (p, url, fromGrid) -> got.addAll(asList(p, url, fromGrid))), n + 1, n));
        n = ShapeConstants.templateList.size();
        assertEquals(asList(n, "http://media.example/BGBorder/1.png", false), tap(new TemplateAdapter(activity, new BgBorderDao().loadBgBorders(activity),
                (p, url, fromGrid) -> got.addAll(asList(p, url, fromGrid))), n + 1, n));
        n = ShapeConstants.overlayList.size();
        assertEquals(asList(n, ASSETS + "Overlay/Light/1.png", false), tap(new FrameListAdapter(activity, new OverlayDao().loadOverlays(activity),
                (p, url, fromGrid) -> got.addAll(asList(p, url, fromGrid))), n + 1, n));
        n = ShapeConstants.framePaths.size();
        assertEquals(asList(n, CDN + "PhotoBorder/1.png", false), tap(new FrameAdapter2(activity, new PhotoBorderDao().loadPhotoBorders(activity),
                (p, url, fromGrid) -> got.addAll(asList(p, url, fromGrid))), n + 1, n));
        n = ShapeConstants.paths.size();
        // The sticker strip's listener takes only the path, so just the saved URL comes back.
        assertEquals(asList(ASSETS + "NormalSticker/Shapes/1.png"), tap(new PaintAdapter(activity, new StickerDao().loadStickers(activity),
                got::add), n + 1, n));
        n = ShapeConstants.paintItems.size();
        // The saved paint's two comma-separated images must come back as two bitmaps.
        assertEquals(asList(n, 2, false), tap(new PaintAdapter2(activity, new PaintDao().loadPaints(activity),
                (p, bitmaps, fromGrid) -> got.addAll(asList(p, bitmaps.size(), fromGrid))), n + 1, n));
        // As the B&W screen builds it: thumbnails, shapes and frames side by side.
        n = ShapeConstants.shapeThumbList.size();
        assertEquals(asList(n, ASSETS + "BWShape/1/shape.png", ASSETS + "BWShape/1/frame.png", false),
                tap(new ShapeAdapter(activity, R.drawable.shape_blur_stroke_visible, 1, new BwShapeDao().loadBwShapes(activity),
                        ShapeConstants.shapeThumbList, ShapeConstants.bwShapeList, ShapeConstants.maskShapeList,
                        (p, shape, frame, fromGrid) -> got.addAll(asList(p, shape, frame, fromGrid))), n + 1, n));
    }

    @Test
    public void theStrokeStaysOnTheTappedItemWhenItsViewIsReused() {
        // Twenty copies of one empty item, with a no-op listener. Only the stroke is checked, not
        // what is reported.
        strokeFollowsTheTappedItem(new TemplateAdapter(activity, new ArrayList<>(Collections.nCopies(20, new AdService.BorderItem())), (p, url, fromGrid) -> { }));
        strokeFollowsTheTappedItem(new FrameAdapter(activity, new ArrayList<>(Collections.nCopies(20, new BlurService.FrameItem())), (p, url, fromGrid) -> { }));
        strokeFollowsTheTappedItem(new PaintAdapter(activity, new ArrayList<>(Collections.nCopies(20, new CategoryService.StickerCategory.StickerCategoryItem())), path -> { }));
        // PaintAdapter2 is given twenty copies of the first built-in paint item rather than an
        // empty item.
        strokeFollowsTheTappedItem(new PaintAdapter2(activity, new ArrayList<>(Collections.nCopies(20, ShapeConstants.paintItems.get(0))), (p, bitmaps, fromGrid) -> { }));
    }

    /** Taps the first item, scrolls to the end and back with no view cache: only the first item's view shows the stroke. */
    private void strokeFollowsTheTappedItem(RecyclerView.Adapter<?> adapter) {
        // Taps position 0 so it becomes the selected item before any scrolling.
        tap(adapter, adapter.getItemCount(), 0);
        RecyclerView strip = (RecyclerView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // With no view cache, views scrolled away go straight to the recycled pool and are rebound
        // for other positions. A stroke left on a reused view would then show on a wrong item.
        strip.setItemViewCacheSize(0);
        // Drawables loaded from one resource share a ConstantState, so an identity compare tells
        // whether a background is that stroke.
        Drawable.ConstantState stroke = activity.getDrawable(R.drawable.frame_stroke_visible).getConstantState();
        // Scrolls to the end, then back to the start, checking every visible holder after each
        // move.
        for (int position : new int[]{adapter.getItemCount() - 1, 0}) {
            strip.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < strip.getChildCount(); i++) {
                RecyclerView.ViewHolder holder = strip.getChildViewHolder(strip.getChildAt(i));
                Drawable background = holder.itemView.findViewById(R.id.imageView).getBackground();
                // Each visible item must carry the stroke exactly when its adapter position is 0.
                assertEquals(holder.getAdapterPosition() == 0, background != null && background.getConstantState() == stroke);
            }
        }
    }

    @Test
    public void effectPickersListTheirCategoryAndEffectTablesAndReportTheTap() {
        // Both effect adapters take a renderer, built here with a null attribute set.
        ImageGLSurfaceView renderer = new ImageGLSurfaceView(activity, null);
        // EffectAdapter2 lists one entry per effectList category, and tapping index 2 must report
        // 2.
        assertEquals(asList(2), tap(new EffectAdapter2(activity, renderer, got::add), ShapeConstants.effectList.size(), 2));
        // EffectAdapter built for group 2 lists filterGroups.get(2), and tapping its index 1 must
        // report 1.
        assertEquals(asList(1), tap(new EffectAdapter(activity, 2, renderer, got::add), ShapeConstants.filterGroups.get(2).size(), 1));
    }
}
