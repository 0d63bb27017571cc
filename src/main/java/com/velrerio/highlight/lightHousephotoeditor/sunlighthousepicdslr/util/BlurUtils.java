/*
 * Produces a Gaussian-blurred copy of a bitmap using RenderScript's blur intrinsic. blurBitmap
 * first redraws the source into a new ARGB_8888 bitmap, then passes that copy to blurRenderScript.
 * blurRenderScript blurs into a second new bitmap, so the caller's bitmap is never written to.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.AppController;

public class BlurUtils {

    @SuppressLint({"NewApi"})
    private static Bitmap blurRenderScript(Bitmap bitmap, int radius, Context context) {
        RenderScript rs;
        Allocation input;
        Allocation output;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        ScriptIntrinsicBlur blurScript;
        rs = RenderScript.create(context);

        // The U8_4 element means four bytes per pixel, which matches the ARGB_8888 bitmaps used
        // for both input and output.
        blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        input = Allocation.createFromBitmap(rs, bitmap);

        output = Allocation.createFromBitmap(rs, outputBitmap);

        blurScript.setRadius(radius);
        blurScript.setInput(input);
        blurScript.forEach(output);
        // The copy back into outputBitmap has to happen before rs.destroy(), because destroying
        // the context releases its allocations.
        output.copyTo(outputBitmap);
        rs.destroy();


        return outputBitmap;
    }


    /**
     * Drawing onto a Canvas converts any source config to the requested config; copying pixel
     * memory directly would not.
     */
    private static Bitmap copyBitmap(Bitmap bitmap, Bitmap.Config config) {
        Bitmap copy = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), config);
        Canvas canvas = new Canvas(copy);
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
        return copy;
    }

    /**
     * Uses the application context from AppController, so callers do not need to pass a Context.
     */
    public static Bitmap blurBitmap(Bitmap bitmapToBlur, int radius) {
        Bitmap copy = copyBitmap(bitmapToBlur, Bitmap.Config.ARGB_8888);
        return blurRenderScript(copy, radius, AppController.getInstance().getApplicationContext());
    }
}
