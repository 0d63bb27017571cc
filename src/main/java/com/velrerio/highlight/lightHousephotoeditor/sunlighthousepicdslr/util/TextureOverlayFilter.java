/*
 * Gives a textured sketch. A threshold-90 layer of scaled gets a texture screened in and is
 * multiplied into a plain threshold-30 layer. A radius 2 sketch of the original input, run through
 * CurveFilter, is then multiplied into that same layer, which is returned.
 */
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
        Bitmap scaled = BitmapUtils.copyScaled(bitmap, 1.0d);
        ThresholdFilter thresholdFilter = new ThresholdFilter();
        thresholdFilter.setThreshold(90);
        Bitmap darkLayer = thresholdFilter.applyThreshold(scaled);
        BitmapUtils.blendTexture(this.activity, darkLayer, TextureResources.loadTexture(darkLayer, R.drawable.texture_09, R.drawable.texture_09), PorterDuff.Mode.SCREEN);
        thresholdFilter.setThreshold(30);
        Bitmap lightLayer = thresholdFilter.applyThreshold(scaled);
        // darkLayer is recycled right after this blend, so lightLayer, passed second, carries the
        // result.
        BitmapUtils.blend(darkLayer, lightLayer, PorterDuff.Mode.MULTIPLY);
        darkLayer.recycle();
        Bitmap sketch = TempImageLoader.loadTempBitmap(this.activity, TextureResources.sketchCacheNames.get(2));
        if (sketch == null) {
            SketchFilter sketchFilter = new SketchFilter();
            sketchFilter.setRadius(2);
            sketch = sketchFilter.createSketch(bitmap);
            CurveFilter curveFilter = new CurveFilter();
            // applyCurves recycles the sketch passed to it, so only its returned bitmap needs
            // recycling below.
            sketch = curveFilter.applyCurves(sketch);
            BitmapUtils.blend(sketch, lightLayer, PorterDuff.Mode.MULTIPLY);
            sketch.recycle();
            System.gc();
        } else {
            sketch = new CurveFilter().applyCurves(sketch);
            BitmapUtils.blend(sketch, lightLayer, PorterDuff.Mode.MULTIPLY);
            sketch.recycle();
            System.gc();
        }
        return lightLayer;
    }
}
