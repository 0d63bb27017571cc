package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.core;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.dao.BgBorderDao;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.dao.BlurShapeDao;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.dao.BwShapeDao;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.dao.FrameDao;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.dao.OverlayDao;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.dao.PaintDao;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.dao.PhotoBorderDao;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.dao.PhotoShapeDao;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.dao.StickerDao;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.AdService;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.BorderService;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.CategoryService;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.ShapeResponse;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.StickerResponse;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.ApiHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** The local catalogue of downloaded items, and the request body that lists the ids it holds. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    @Test
    public void eachDaoLoadsTheRowsItSaved() {
        Context context = RuntimeEnvironment.getApplication();
        new BgBorderDao().saveBgBorder(context, 7, "http://cdn.example/bg.png");
        AdService.BorderItem bg = new BgBorderDao().loadBgBorders(context).get(0);
        assertEquals(1, bg.getId());
        assertEquals(7, bg.getBorderId());
        assertEquals("http://cdn.example/bg.png", bg.getImage());

        new PhotoBorderDao().savePhotoBorder(context, 8, "http://cdn.example/pb.png");
        assertEquals(8, new PhotoBorderDao().loadPhotoBorders(context).get(0).getBorderId());

        new FrameDao().saveFrame(context, 9, "http://cdn.example/f.png");
        assertEquals("http://cdn.example/f.png", new FrameDao().loadFrames(context).get(0).getFrameImage());

        new OverlayDao().saveOverlay(context, 10, "http://assets.example/o.png");
        StickerResponse.OverlayGroup.OverlayItem overlay = new OverlayDao().loadOverlays(context).get(0);
        assertEquals(10, overlay.getOverlayId());
        assertEquals("http://assets.example/o.png", overlay.getImage());

        new PaintDao().savePaint(context, 11, "http://cdn.example/t.png", "http://cdn.example/a.png,http://cdn.example/b.png");
        BorderService.FrameItem paint = new PaintDao().loadPaints(context).get(0);
        assertEquals("http://cdn.example/t.png", paint.getThumb());
        assertEquals(Arrays.asList("http://cdn.example/a.png", "http://cdn.example/b.png"), paint.getImages());

        new StickerDao().saveSticker(context, 12, "http://assets.example/s.png");
        new StickerDao().saveSticker(context, 12, "http://assets.example/s2.png");
        CategoryService.StickerCategory.StickerCategoryItem sticker = new StickerDao().loadStickers(context).get(1);
        assertEquals(2, sticker.getId());
        assertEquals(12, sticker.getStickerId());
        assertEquals("http://assets.example/s2.png", sticker.getImage());

        new BlurShapeDao().saveBlurShape(context, 13, "thumb", "frame", "shape");
        ShapeResponse.ShapeItem blur = new BlurShapeDao().loadBlurShapes(context).get(0);
        assertEquals(Arrays.asList(13, "thumb", "frame", "shape"), Arrays.asList(blur.getShapeId(), blur.getThumb(), blur.getFrame(), blur.getShape()));

        new BwShapeDao().saveBwShape(context, 14, "thumb", "frame", "shape");
        ShapeResponse.ShapeItem bw = new BwShapeDao().loadBwShapes(context).get(0);
        assertEquals(Arrays.asList(14, "thumb", "frame", "shape"), Arrays.asList(bw.getShapeId(), bw.getThumb(), bw.getFrame(), bw.getShape()));

        new PhotoShapeDao().savePhotoShape(context, 15, "thumb", "shape");
        ShapeResponse.ShapeItem photo = new PhotoShapeDao().loadPhotoShapes(context).get(0);
        assertEquals(Arrays.asList(15, "thumb", "shape"), Arrays.asList(photo.getShapeId(), photo.getThumb(), photo.getShape()));
    }

    @Test
    public void requestBodyListsTheHeldIds() {
        assertEquals("{\"Frames\":[3,5]}", ApiHolder.toJsonObject("Frames", new ArrayList<>(Arrays.asList(3, 5))).toString());
        assertEquals("{\"Paints\":[]}", ApiHolder.toJsonObject("Paints", new ArrayList<>()).toString());
    }
}
