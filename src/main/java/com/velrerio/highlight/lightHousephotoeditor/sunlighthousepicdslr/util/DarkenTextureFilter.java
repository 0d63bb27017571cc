/*
 * Builds a darkened, textured sketch of the input. Two threshold layers of scaled, at 70 and 140,
 * each get a texture screened in and are combined with DARKEN into the second layer. A radius 6
 * sketch of the original input, run through CurveFilter, is then multiplied into that layer, which
 * is returned. The method itself recycles neither bitmap nor scaled.
 */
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
        // The same ThresholdFilter is reused, so each setThreshold must come right before its
        // applyThreshold.
        thresholdFilter.setThreshold(70);
        Bitmap lightLayer = thresholdFilter.applyThreshold(scaled);
        BitmapUtils.blendTexture(this.activity, lightLayer, TextureResources.loadTexture(lightLayer, R.drawable.texture_03, R.drawable.texture_03), PorterDuff.Mode.SCREEN);
        thresholdFilter.setThreshold(140);
        Bitmap darkLayer = thresholdFilter.applyThreshold(scaled);
        BitmapUtils.blendTexture(this.activity, darkLayer, TextureResources.loadTexture(darkLayer, R.drawable.texture_05, R.drawable.texture_05), PorterDuff.Mode.SCREEN);
        // lightLayer is recycled next, so darkLayer holds the darken result.
        BitmapUtils.blend(lightLayer, darkLayer, PorterDuff.Mode.DARKEN);
        lightLayer.recycle();
        Bitmap sketch = TempImageLoader.loadTempBitmap(this.activity, TextureResources.altSketchCacheNames.get(6));
        if (sketch == null) {
            SketchFilter sketchFilterAlt = new SketchFilter();
            sketchFilterAlt.setRadius(6);
            sketch = sketchFilterAlt.createSketch(bitmap);
            CurveFilter curveFilter = new CurveFilter();
            // applyCurves recycles the raw sketch it receives and returns a new bitmap, so only
            // this result is recycled afterwards.
            sketch = curveFilter.applyCurves(sketch);
            BitmapUtils.blend(sketch, darkLayer, PorterDuff.Mode.MULTIPLY);
            sketch.recycle();
            System.gc();
        } else {
            sketch = new CurveFilter().applyCurves(sketch);
            BitmapUtils.blend(sketch, darkLayer, PorterDuff.Mode.MULTIPLY);
            sketch.recycle();
            System.gc();
        }
        return darkLayer;
    }
}
