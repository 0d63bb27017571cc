/*
 * Builds the paint effect in three passes over two bitmaps. First comes the bitmap blur returns,
 * level-lifted. Second is a sketch of the input, screened with the paper texture. Last, the sketch
 * is multiplied onto the blurred one. applyLevel, blendTexture and blend return nothing used here,
 * so their effect reaches the output only through the bitmaps passed in. The sketch is recycled
 * before the blurred bitmap is returned.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.resources;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;

import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.R;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.BitmapUtils;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.SketchFilter;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.TextureResources;

/**
 * The paint look of the pencil-sketch screen: the photo's colours, softened and lifted towards
 * white like a wash of paint, with the pencil sketch of the photo, grained by the paper texture,
 * multiplied over them.
 */
public class PaintFilter {
    private final Activity activity;

    public PaintFilter(Activity activity) {
        this.activity = activity;
    }

    public Bitmap applyFilter(Bitmap bitmap) {
        Bitmap wash = BitmapUtils.blur(bitmap, 4);
        BitmapUtils.applyLevel(wash, 40.0f);
        Bitmap sketch = new SketchFilter().createSketch(bitmap);
        // SCREEN only lightens, so the texture can brighten the sketch but never darken it: 0.5
        // screened with 0.5 gives 0.75.
        BitmapUtils.blendTexture(this.activity, sketch, TextureResources.loadTexture(sketch, R.drawable.texture_09, R.drawable.texture_09), PorterDuff.Mode.SCREEN);
        // The sketch is recycled next, so wash carries the result.
        BitmapUtils.blend(sketch, wash, PorterDuff.Mode.MULTIPLY);
        // Freed at once to release its pixel memory before a collection is requested.
        sketch.recycle();
        System.gc();
        return wash;
    }
}
