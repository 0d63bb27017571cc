/*
 * Produces a soft glow from layers thresholded at 80, 120 and 40 on scaled, each screened with its
 * own texture. The first two are merged with DARKEN, the merge is multiplied into the leveled
 * third layer, and a curved sketch of the input bitmap is multiplied on top. That layer is
 * screened onto a copy of scaled leveled at 90, which is returned. Each threshold layer is
 * recycled right after it has been blended into the next.
 */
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
        Bitmap layer = thresholdFilter.applyThreshold(scaled);
        BitmapUtils.blendTexture(this.activity, layer, TextureResources.loadTexture(layer, R.drawable.texture_07, R.drawable.texture_07), PorterDuff.Mode.SCREEN);
        thresholdFilter.setThreshold(120);
        Bitmap darkLayer = thresholdFilter.applyThreshold(scaled);
        BitmapUtils.blendTexture(this.activity, darkLayer, TextureResources.loadTexture(darkLayer, R.drawable.texture_08, R.drawable.texture_08), PorterDuff.Mode.SCREEN);
        BitmapUtils.blend(layer, darkLayer, PorterDuff.Mode.DARKEN);
        if (!layer.isRecycled()) {
            layer.recycle();
            System.gc();
        }
        thresholdFilter.setThreshold(40);
        Bitmap lightLayer = thresholdFilter.applyThreshold(scaled);
        BitmapUtils.blendTexture(this.activity, lightLayer, TextureResources.loadTexture(lightLayer, R.drawable.texture_01, R.drawable.texture_01), PorterDuff.Mode.SCREEN);
        // The 40 layer is leveled before darkLayer is multiplied into it, so the level step does
        // not touch the other layers.
        BitmapUtils.applyLevel(lightLayer, 50.0f);
        BitmapUtils.blend(darkLayer, lightLayer, PorterDuff.Mode.MULTIPLY);
        if (!darkLayer.isRecycled()) {
            darkLayer.recycle();
            System.gc();
        }
        // The cache name only reaches the existence check; a non-null loader result ends the
        // method with null.
        if (TempImageLoader.loadTempBitmap(this.activity, TextureResources.sketchCacheNames.get(2)) != null) {
            return null;
        }
        // The sketch uses the default radius of 2 and is taken from the unscaled input.
        layer = new SketchFilter().createSketch(bitmap);
        layer = new CurveFilter().applyCurves(layer);
        BitmapUtils.blend(layer, lightLayer, PorterDuff.Mode.MULTIPLY);
        // From here layer is the leveled bitmap made from scaled, which receives the
        // screen blend and is returned.
        layer = BitmapUtils.createLeveled(scaled, 90);
        BitmapUtils.blend(lightLayer, layer, PorterDuff.Mode.SCREEN);
        if (!lightLayer.isRecycled()) {
            lightLayer.recycle();
            System.gc();
        }
        System.gc();
        return layer;
    }
}
