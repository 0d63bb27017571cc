package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;

import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.R;

public class DarkenTextureFilter extends BaseFilter {
    private final Activity activity;

    public DarkenTextureFilter(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public Bitmap applyFilter(Bitmap bitmap) {
        Bitmap scaled = BitmapUtils.copyScaled(bitmap, 1.0d);
        ThresholdFilter thresholdFilter = new ThresholdFilter();
        thresholdFilter.setThreshold(70);
        Bitmap applyThreshold = thresholdFilter.applyThreshold(scaled);
        // Threshold layers come from the scaled image; the original bitmap feeds the sketch.
        BitmapUtils.blendTexture(this.activity, applyThreshold, TextureResources.loadTexture(applyThreshold, R.drawable.texture_03, R.drawable.texture_03), PorterDuff.Mode.SCREEN);
        thresholdFilter.setThreshold(140);
        Bitmap applyThreshold2 = thresholdFilter.applyThreshold(scaled);
        BitmapUtils.blendTexture(this.activity, applyThreshold2, TextureResources.loadTexture(applyThreshold2, R.drawable.texture_05, R.drawable.texture_05), PorterDuff.Mode.SCREEN);
        // applyThreshold is recycled next, so applyThreshold2 holds the darken result.
        BitmapUtils.blend(applyThreshold, applyThreshold2, PorterDuff.Mode.DARKEN);
        applyThreshold.recycle();
        Bitmap loadTempBitmap = TempImageLoader.loadTempBitmap(this.activity, TextureResources.altSketchCacheNames.get(6));
        // loadTempBitmap always returns null, so this branch always runs.
        if (loadTempBitmap == null) {
            SketchFilter sketchFilterAlt = new SketchFilter();
            sketchFilterAlt.setRadius(6);
            loadTempBitmap = sketchFilterAlt.createSketch(bitmap);
            CurveFilter curveFilter = new CurveFilter();
            // Returns a new bitmap and recycles the sketch unless creation fails.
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
        // This is the threshold-140 layer carrying the darken and multiply blends.
        return applyThreshold2;
    }
}
