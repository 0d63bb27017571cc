/*
 * Keeps the file-name lists for the sketch filters' cached layers. It also decodes a drawable
 * texture from the application's resources, with a fallback id, stretched to the size of a target
 * bitmap.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.AppController;

import java.util.Arrays;
import java.util.List;

/**
 * The paper and pencil textures of the sketch filters, and the names of the filters' cached
 * layers (see TempImageLoader).
 */
public class TextureResources {
    /**
     * Arrays.asList gives fixed-size lists, so add and remove throw UnsupportedOperationException.
     */
    public static final List<String> sketchCacheNames = Arrays.asList("sketch_0.png", "sketch_1.png", "sketch_2.png");
    public static final List<String> altSketchCacheNames = Arrays.asList("sketch_alt_0.png", "sketch_alt_1.png", "sketch_alt_2.png",
            "sketch_alt_3.png", "sketch_alt_4.png", "sketch_alt_5.png", "sketch_alt_6.png");

    /**
     * The drawable texture scaled to the size of target. The second id is the texture to use when
     * the first one cannot be decoded.
     */
    public static Bitmap loadTexture(Bitmap target, int textureRes, int fallbackRes) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // ARGB_8888 is requested so the decoded texture keeps alpha and 8 bits per channel.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap texture = BitmapFactory.decodeResource(AppController.getInstance().getResources(), textureRes, options);
        if (texture == null) {
            texture = BitmapFactory.decodeResource(AppController.getInstance().getResources(), fallbackRes, options);
        }
        // Stretched to exactly the target's width and height; the texture's aspect ratio is not
        // kept.
        Bitmap scaled = Bitmap.createScaledBitmap(texture, target.getWidth(), target.getHeight(), true);
        // createScaledBitmap can return its input when the size already matches, and recycling it
        // then would free the result, so only a distinct source is recycled.
        if (scaled != texture) {
            texture.recycle();
        }
        return scaled;
    }
}
