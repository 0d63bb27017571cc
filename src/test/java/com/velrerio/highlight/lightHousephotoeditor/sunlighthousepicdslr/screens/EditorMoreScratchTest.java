package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.screens;

import static com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.screens.EditorScreensTest.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.R;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.ImageEditingActivity;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.dao.*;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.sticker.StickerView;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.BitmapUtils;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorMoreScratchTest {
    ImageEditingActivity editor;
    @BeforeClass public static void s() { ContentServer.start(); }
    @Before public void open() { new EditorScreensTest().grantStorage(); BitmapUtils.selectedBitmap = picture(Color.BLUE);
        editor = Robolectric.buildActivity(ImageEditingActivity.class).setup().get(); idle(); }
    Fragment panel() { return editor.getSupportFragmentManager().findFragmentById(R.id.source_fragment); }
    void run(int tool, int more, String panelClass, int grid, java.util.function.BooleanSupplier applied) throws Exception {
        tap(editor.findViewById(R.id.recyclerViewBottom), tool);
        editor.findViewById(more).performClick();
        for (int i = 0; i < 100 && panel() == null; i++) { idle(); Thread.sleep(30); }
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("SCRATCH " + panelClass + " panel=" + panel() + " toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast()
            + " dialog=" + (d == null ? null : ((android.widget.TextView) d.findViewById(R.id.dialog_title)).getText()) + " more=" + editor.findViewById(more).isShown());
        waitFor(() -> panel() != null && panel().getClass().getSimpleName().equals(panelClass) && panel().isVisible());
        idle(); idle();
        RecyclerView g = editor.findViewById(grid);
        System.out.println("SCRATCH " + panelClass + " items=" + g.getAdapter().getItemCount());
        tap(g, 0);
        answerYes();
        waitFor(applied);
        System.out.println("SCRATCH " + panelClass + " applied, panel=" + panel());
    }
    @Test public void frames() throws Exception { run(3, R.id.moreBgView, "FrameFragment", R.id.frameRecyclerView,
        () -> new FrameDao().loadFrames(editor).size() == 1 && ((RecyclerView) editor.findViewById(R.id.recyclerViewBG)).getAdapter().getItemCount() == 4); }
    @Test public void overlays() throws Exception { run(6, R.id.moreOverlayView, "StickerTabFragment", R.id.stickerRecyclerView,
        () -> new OverlayDao().loadOverlays(editor).size() == 1 && editor.findViewById(R.id.imgViewOverlay).getVisibility() == View.VISIBLE); }
    @Test public void paints() throws Exception { run(5, R.id.morePaintView, "StickerGridFragment3", R.id.stickerRecyclerView,
        () -> new PaintDao().loadPaints(editor).size() == 1 && editor.findViewById(R.id.layoutPenSize).getVisibility() == View.VISIBLE); }
    @Test public void bgBorders() throws Exception { run(9, R.id.moreBgBorderView, "StickerGridFragment", R.id.stickerRecyclerView,
        () -> new BgBorderDao().loadBgBorders(editor).size() == 1 && ((RecyclerView) editor.findViewById(R.id.recyclerViewBgBorder)).getAdapter().getItemCount() == 4); }
    @Test public void stickers() throws Exception { run(10, R.id.moreStickerView, "StickerFragment", R.id.stickerRecyclerView,
        () -> new StickerDao().loadStickers(editor).size() == 1 && ((StickerView) editor.findViewById(R.id.stickerView)).getHandlingSticker() != null); }
    @Test public void shapes() throws Exception {
        tap(editor.findViewById(R.id.recyclerViewBottom), 4);
        editor.findViewById(R.id.moreShapeView).performClick();
        for (int i = 0; i < 200 && editor.findViewById(R.id.shapeRecyclerView) == null; i++) { idle(); Thread.sleep(30); }
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("SCRATCH shape frags=" + editor.getSupportFragmentManager().getFragments() + " toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast()
            + " dialog=" + (d == null ? null : ((android.widget.TextView) d.findViewById(R.id.dialog_title)).getText()));
        waitFor(() -> editor.findViewById(R.id.shapeRecyclerView) != null && editor.findViewById(R.id.shapeRecyclerView).isShown());
        idle();
        tap(editor.findViewById(R.id.shapeRecyclerView), 0);
        answerYes();
        waitFor(() -> new PhotoShapeDao().loadPhotoShapes(editor).size() == 1 && editor.findViewById(R.id.layAdjustOpacity).getVisibility() == View.VISIBLE);
        System.out.println("SCRATCH shape applied " + ((RecyclerView) editor.findViewById(R.id.recyclerViewShape)).getAdapter().getItemCount());
    }
}
