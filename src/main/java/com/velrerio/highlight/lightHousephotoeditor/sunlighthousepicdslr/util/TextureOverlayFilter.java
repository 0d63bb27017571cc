package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;

import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.R;

public class TextureOverlayFilter extends BaseFilter {
    private final Activity activity;

    public TextureOverlayFilter(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public Bitmap applyFilter(Bitmap bitmap) {
        // Threshold layers are built from this scaled image; the original bitmap is kept for the
        // sketch.
        Bitmap scaled = BitmapUtils.copyScaled(bitmap, 1.0d);
        ThresholdFilter thresholdFilter = new ThresholdFilter();
        thresholdFilter.setThreshold(90);
        Bitmap applyThreshold = thresholdFilter.applyThreshold(scaled);
        BitmapUtils.blendTexture(this.activity, applyThreshold, TextureResources.loadTexture(applyThreshold, R.drawable.texture_09, R.drawable.texture_09), PorterDuff.Mode.SCREEN);
        thresholdFilter.setThreshold(30);
        Bitmap applyThreshold2 = thresholdFilter.applyThreshold(scaled);
        // The first argument is recycled right after, so the second holds the blend result.
        BitmapUtils.blend(applyThreshold, applyThreshold2, PorterDuff.Mode.MULTIPLY);
        applyThreshold.recycle();
        Bitmap loadTempBitmap = TempImageLoader.loadTempBitmap(this.activity, TextureResources.sketchCacheNames.get(2));
        // loadTempBitmap always returns null, so this branch always runs.
        if (loadTempBitmap == null) {
            SketchFilter sketchFilter = new SketchFilter();
            sketchFilter.setRadius(2);
            loadTempBitmap = sketchFilter.createSketch(bitmap);
            CurveFilter curveFilter = new CurveFilter();
            // Returns a new bitmap and recycles the sketch, unless bitmap creation fails.
            loadTempBitmap = curveFilter.applyCurves(loadTempBitmap);
            BitmapUtils.blend(loadTempBitmap, applyThreshold2, PorterDuff.Mode.MULTIPLY);
            loadTempBitmap.recycle();
            System.gc();
        } else {
            loadTempBitmap = new CurveFilter().applyCurves(loadTempBitmap);
            BitmapUtils.blend(loadTempBitmap, applyThreshold2, PorterDuff.Mode.MULTIPLY);
            loadTempBitmap.recycle();
            System.gc();
        }
        // This is the threshold-30 layer carrying both multiply blends.
        return applyThreshold2;
    }
}
