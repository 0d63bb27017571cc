package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;

import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.R;

public class SoftGlowFilter extends BaseFilter {
    private final Activity activity;

    public SoftGlowFilter(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public Bitmap applyFilter(Bitmap bitmap) {
        Bitmap scaled = BitmapUtils.copyScaled(bitmap, 1.0d);
        ThresholdFilter thresholdFilter = new ThresholdFilter();
        thresholdFilter.setThreshold(80);
        Bitmap applyThreshold = thresholdFilter.applyThreshold(scaled);
        BitmapUtils.blendTexture(this.activity, applyThreshold, TextureResources.loadTexture(applyThreshold, R.drawable.texture_07, R.drawable.texture_07), PorterDuff.Mode.SCREEN);
        thresholdFilter.setThreshold(120);
        Bitmap applyThreshold2 = thresholdFilter.applyThreshold(scaled);
        BitmapUtils.blendTexture(this.activity, applyThreshold2, TextureResources.loadTexture(applyThreshold2, R.drawable.texture_08, R.drawable.texture_08), PorterDuff.Mode.SCREEN);
        // In every blend here the first argument is recycled afterwards, so the second carries the
        // result.
        BitmapUtils.blend(applyThreshold, applyThreshold2, PorterDuff.Mode.DARKEN);
        if (!applyThreshold.isRecycled()) {
            applyThreshold.recycle();
            System.gc();
        }
        thresholdFilter.setThreshold(40);
        Bitmap applyThreshold3 = thresholdFilter.applyThreshold(scaled);
        BitmapUtils.blendTexture(this.activity, applyThreshold3, TextureResources.loadTexture(applyThreshold3, R.drawable.texture_01, R.drawable.texture_01), PorterDuff.Mode.SCREEN);
        // Level 50 is applied to the threshold-40 layer before it absorbs the earlier layers.
        BitmapUtils.applyLevel(applyThreshold3, 50.0f);
        BitmapUtils.blend(applyThreshold2, applyThreshold3, PorterDuff.Mode.MULTIPLY);
        if (!applyThreshold2.isRecycled()) {
            applyThreshold2.recycle();
            System.gc();
        }
        // loadTempBitmap always returns null, so this early return never happens and the sketch
        // path always runs.
        if (TempImageLoader.loadTempBitmap(this.activity, TextureResources.sketchCacheNames.get(2)) != null) {
            return null;
        }
        applyThreshold = new SketchFilter().createSketch(bitmap);
        // applyCurves recycles the sketch and returns a new bitmap unless creation fails.
        applyThreshold = new CurveFilter().applyCurves(applyThreshold);
        BitmapUtils.blend(applyThreshold, applyThreshold3, PorterDuff.Mode.MULTIPLY);
        // From here applyThreshold is the leveled bitmap made from scaled, which receives the
        // screen blend and is returned.
        applyThreshold = BitmapUtils.createLeveled(scaled, 90);
        BitmapUtils.blend(applyThreshold3, applyThreshold, PorterDuff.Mode.SCREEN);
        if (!applyThreshold3.isRecycled()) {
            applyThreshold3.recycle();
            System.gc();
        }
        System.gc();
        return applyThreshold;
    }
}
