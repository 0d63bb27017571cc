/*
 * Loads one picture, lets the user crop it, plays a drawing animation that reveals a pencil-sketch
 * version, then lets the user try other effects and save the shown image as a JPEG. LoadImageTask
 * resolves the picture's file path, reads its EXIF rotation and decodes it three times, scaled so
 * its longer side matches the screen width, into the static bitmaps currentBitmap (what is shown),
 * sourceBitmap (input to FilterTask) and sketchBitmap (input to OverlayTask, then painted over by
 * SketchAnimationView). The crop panel opens only when the tool_title extra holds CROP. Applying
 * the crop replaces all three bitmaps and starts OverlayTask with effect 6, and thumbnail clicks
 * run FilterTask only after the SketchAnimationView it adds sets sketchDone. Saving may first show
 * an interstitial when the network is up, then writes the file and opens SavePencilSketchActivity
 * once the JPEG is written.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.R;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.ads.AdManager;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.network.NetworkUtils;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.AdResponse.BannerItem;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.ApiHolder;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.AppLinks;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.ConfirmDialogs;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.DarkenTextureFilter;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.LayeredGlowFilter;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.resources.PaintFilter;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.ResultCallback;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.SketchFilter;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.SoftGlowFilter;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.StorageUtils;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.TextureOverlayFilter;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.IntBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Lint's StaticFieldLeak warning is suppressed for the whole class; LoadImageTask, FilterTask and
 * OverlayTask are inner classes, so each holds a reference to the activity while it runs.
 */
@SuppressLint("StaticFieldLeak")
public class PencilSketchActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set by proceedToSave to currentBitmap just before the file is written; public and static,
     * like savedImagePath, so it outlives this instance.
     */
    public static Bitmap bitmapToSave = null;
    /**
     * The image on screen, replaced by LoadImageTask, applyCrop, FilterTask and OverlayTask and
     * read by proceedToSave; static, so every instance shares it, which is why the constructor
     * resets it to null.
     */
    private static Bitmap currentBitmap;
    /**
     * Input to every FilterTask, set by LoadImageTask and applyCrop; FilterTask writes its result
     * to currentBitmap and never reassigns this field.
     */
    private static Bitmap sourceBitmap = null;
    /**
     * Input to OverlayTask's effect, and afterwards the canvas SketchAnimationView paints on: its
     * constructor fills it with white and each frame redraws it.
     */
    private static Bitmap sketchBitmap = null;
    public static String savedImagePath = null;
    /**
     * Horizontal row of effect thumbnails that loadEffectThumbnails appends to.
     */
    private LinearLayout effectGallery;
    private CropImageView cropImageView;
    /**
     * Shared by every switchPanel call, which also replaces animUp's single listener each time.
     */
    private  Animation animUp, animDown;
    /**
     * Hosts the SketchAnimationView that OverlayTask adds; hidden again when the animation ends.
     */
    private RelativeLayout viewContainer;
    private ImageView imageView;
    private RelativeLayout galleryLayout;
    /**
     * Display width in pixels, read in onCreate before LoadImageTask starts and passed to
     * computeTargetSize as the desired size.
     */
    private int screenWidth;
    /**
     * targetHeight and targetWidth are written by computeTargetSize and read by
     * decodeScaledBitmap, so the first must run before the second.
     */
    private int targetHeight;
    private int targetWidth;
    /**
     * Per-effect results for applyEffect, each filled on its first successful run and never
     * cleared; sketchFilterCache serves both effect 6 and effect 7.
     */
    private Bitmap layeredGlowCache;
    private Bitmap softGlowCache = null;
    private Bitmap textureCache = null;
    private Bitmap darkenCache = null;
    private Bitmap paintCache = null;
    private Bitmap sketchCache = null;
    private Bitmap sketchFilterCache = null;
    /**
     * Stays false until SketchAnimationView's sweep passes the bottom of the bitmap; every
     * thumbnail click is ignored while it is false.
     */
    private boolean sketchDone = false;
    private RecyclerView cropRatioList;
    /**
     * cropLayout holds the ratio list; applyLayout and doneLayout are the two header buttons that
     * switchPanel swaps.
     */
    private LinearLayout cropLayout, applyLayout, doneLayout, seekBarLayout;
    /**
     * Set to this in onCreate and used as the Context for the crop adapter, its layout manager and
     * opening a banner's app page.
     */
    private PencilSketchActivity activity;
    private TextView headerText;
    /**
     * Taken from StorageUtils.lastImageUri by readIntent, not from the launching intent.
     */
    private Uri imageUri;
    private String imagePath;
    /**
     * String array from the tool_title extra; checkToolTitles scans it for CROP.
     */
    private String[] toolTitles;
    private TextView appNameText, descriptionText, ratingText, installsText;
    private Button installButton;
    private ImageView bannerIcon;
    private RelativeLayout bannerLayout;

    /**
     * Banner most recently shown by loadNextBanner; clicks on any banner view open the page for
     * its package name.
     */
    private BannerItem currentBanner;
    /**
     * Thumbnail labels; a label's index is the effect id handed to applyEffect, so original is id
     * 8, which applyEffect returns unchanged.
     */
    private final String[] effectNames = new String[]{
            "paint 1", "paint 2", "paint 3", "paint 4", "paint 5", "paint 6", "paint 7", "paint 8", "original"
    };
    // Filter  initializations
    private final Integer[] effectIcons = new Integer[]{R.drawable.pic_eff_0,
            R.drawable.pic_eff_1,
            R.drawable.pic_eff_2,
            R.drawable.pic_eff_3,
            R.drawable.pic_eff_4,
            R.drawable.pic_eff_5,
            R.drawable.pic_eff_6,
            R.drawable.pic_eff_7,
            R.drawable.pic_eff_9,
    };


    /**
     * Direction and first-frame flags for the sweep phase of SketchAnimationView.animateStroke;
     * they sit on the activity, so creating a new view does not reset them.
     */
    private boolean movingLeft = false;
    private boolean firstFrame = true;
    private boolean movingRight = true;

    /**
     * Clearing the static currentBitmap lets LoadImageTask.onPostExecute tell a failed load from a
     * bitmap left by an earlier instance.
     */
    public PencilSketchActivity() {
        currentBitmap = null;
        imageUri = null;
        imagePath = null;
        toolTitles = null;
    }

    @Override
    public void onBackPressed() {
        // Only the dialog's onFailure branch closes the screen; onSuccess leaves the editor open,
        // and any exception from showing the dialog is caught and printed, so back does nothing
        // then.
        try {
            ConfirmDialogs.showConfirmDialog(this, "Do You Wants to Quite Current Page Editor?", new ResultCallback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onFailure() {
                    System.gc();
                    PencilSketchActivity.this.finish();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the result of effect effectId for the input, computed once and then served from that
     * effect's cache. Ids outside 0 to 7, and any failure, caught as Throwable so OutOfMemoryError
     * too, return the input bitmap itself. Called from doInBackground of FilterTask and
     * OverlayTask, so it runs off the main thread.
     */
    private Bitmap applyEffect(Bitmap bitmap, int effectId) {
        switch (effectId) {
            case 0: {
                // The filter object is built before the cache check, so one is created even when
                // the cached bitmap is returned.
                LayeredGlowFilter layeredGlowFilter = new LayeredGlowFilter(this);
                // A cached result is returned whatever bitmap is passed in, so a later call with a
                // different input still gets the first result.
                if (this.layeredGlowCache != null) {
                    return this.layeredGlowCache;
                }
                try {
                    this.layeredGlowCache = layeredGlowFilter.applyFilter(bitmap);
                    return this.layeredGlowCache;
                } catch (Throwable e) {
                    e.printStackTrace();
                    // On failure the cache stays null, so the next call for this id tries again.
                    return bitmap;
                }
            }
            case 1: {
                PaintFilter paintFilter = new PaintFilter(this);
                if (this.paintCache != null) {
                    return this.paintCache;
                }
                try {
                    this.paintCache = paintFilter.applyFilter(bitmap);
                    return this.paintCache;
                } catch (Throwable e) {
                    e.printStackTrace();
                    return bitmap;
                }
            }
            case 2: {
                SoftGlowFilter softGlowFilter = new SoftGlowFilter(this);
                if (this.softGlowCache != null) {
                    return this.softGlowCache;
                }
                try {
                    this.softGlowCache = softGlowFilter.applyFilter(bitmap);
                    return this.softGlowCache;
                } catch (Throwable e) {
                    e.printStackTrace();
                    return bitmap;
                }
            }
            case 3: {

                DarkenTextureFilter darkenTextureFilter = new DarkenTextureFilter(this);
                if (this.darkenCache != null) {
                    return this.darkenCache;
                }
                try {
                    this.darkenCache = darkenTextureFilter.applyFilter(bitmap);
                    return this.darkenCache;
                } catch (Throwable e) {
                    e.printStackTrace();
                    return bitmap;
                }
            }
            case 4: {

                TextureOverlayFilter textureOverlayFilter = new TextureOverlayFilter(this);
                if (this.textureCache != null) {
                    return this.textureCache;
                }
                try {
                    this.textureCache = textureOverlayFilter.applyFilter(bitmap);
                    return this.textureCache;
                } catch (Throwable e) {
                    e.printStackTrace();
                    return bitmap;
                }
            }

            // Pencil pipeline: greyscale, invert, blur, colour-dodge the blurred negative over the
            // greyscale, then greyscale again. Each intermediate is recycled once no later step
            // needs it. grayBitmap has to outlive the dodge because it is the blend layer.
            case 5: {
                if (sketchCache != null) {
                    return sketchCache;
                } else {
                    try {
                        // toGrayscale returns an RGB_565 bitmap; invertColors copies it to
                        // ARGB_8888 before changing pixels.
                        Bitmap grayBitmap = toGrayscale(bitmap);
                        Bitmap invertedBitmap = invertColors(grayBitmap);
                        Bitmap blurred = applyBlur(invertedBitmap);
                        // The inverted copy can go right after the blur because applyBlur works on
                        // its own copy of its input.
                        if (!invertedBitmap.isRecycled()) {
                            invertedBitmap.recycle();
                            System.gc();
                        }

                        // blurred is the base and grayBitmap the layer, so each channel becomes
                        // gray*256/(255 - blurred). In a flat area the blurred negative equals 255
                        // - gray, e.g. gray 120 and base 135 give 30720/135, about 227; near an
                        // edge the blurred negative differs, e.g. 120*256/155 is about 198, so
                        // edges come out darker than the area around them.
                        sketchCache = colorDodgeBlend(blurred, grayBitmap);
                        if (!grayBitmap.isRecycled()) {
                            grayBitmap.recycle();
                            System.gc();
                        }
                        if (!blurred.isRecycled()) {
                            blurred.recycle();
                            System.gc();
                        }
                        // The last pass returns a new RGB_565 bitmap, and that is the one cached.
                        sketchCache = toGrayscale(sketchCache);
                        return sketchCache;
                    } catch (Throwable e) {
                        e.printStackTrace();
                        return bitmap;
                    }
                }
            }
            case 6: {
                SketchFilter sketchFilter = new SketchFilter();
                if (this.sketchFilterCache != null) {
                    return this.sketchFilterCache;
                }
                try {
                    // SketchFilter needs no Context, unlike the filters of cases 0 to 4.
                    this.sketchFilterCache = sketchFilter.createSketch(bitmap);
                    return this.sketchFilterCache;
                } catch (Throwable e) {
                    e.printStackTrace();
                    return bitmap;
                }
            }
            case 7: {
                // Shares effect 6's cache, so running either 6 or 7 first fills it for both; the
                // sepia copy is made afresh on every call and is not cached.
                if (this.sketchFilterCache != null) {
                    return applySepia(this.sketchFilterCache);
                }
                try {
                    this.sketchFilterCache = new SketchFilter().createSketch(bitmap);
                    return applySepia(this.sketchFilterCache);
                } catch (Throwable e) {
                    e.printStackTrace();
                    return bitmap;
                }
            }
        }
        // Id 8, the original thumbnail, and any id above 7 end here and get the input unchanged.
        return bitmap;
    }

    /**
     * Draws the input through a zero-saturation colour matrix onto a new RGB_565 bitmap of the
     * same size; RGB_565 has no alpha channel, so any transparency in the input is lost.
     */
    private Bitmap toGrayscale(Bitmap bitmap) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0.0f);
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
        return result;
    }


    private Bitmap invertColors(Bitmap bitmap) {
        // Works on a mutable ARGB_8888 copy, so the input stays unchanged and the caller can
        // recycle it separately.
        Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int width = copy.getWidth();
        int height = copy.getHeight();
        int[] pixels = new int[(width * height)];
        copy.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            // XOR with 16777215, the low 24 bits set, turns each RGB channel c into 255 - c and
            // leaves alpha alone; a channel of 200 becomes 55.
            pixels[i] = pixels[i] ^ 16777215;
        }

        copy.setPixels(pixels, 0, width, 0, 0, width, height);
        return copy;
    }

    // Stack blur with a radius of 7, applied horizontally and then vertically
    private Bitmap applyBlur(Bitmap sentBitmap) {
        // Blurs a mutable copy, so the caller's bitmap is left as it is and can be recycled
        // independently.
        Bitmap bitmap = sentBitmap.copy(sentBitmap.getConfig(), true);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        int wh = w * h;
        // Per-channel results of the horizontal pass; the vertical pass reads them and writes its
        // output into bitmapPixels.
        int[] r = new int[wh];
        int[] g = new int[wh];
        int[] b = new int[wh];
        int rsum;
        int gsum;
        int bsum;
        int rinsum;
        int ginsum;
        int binsum;
        int routsum;
        int goutsum;
        int boutsum;
        int p;
        int i;
        int wm = w - 1;
        int[] bitmapPixels = pix;
        int hm = h - 1;
        int x;
        // Caches clamped edge positions: per column in the horizontal pass, filled on the first
        // row, then per row as a pixel offset in the vertical pass, filled on the first column;
        // sized max(w, h) to serve both.
        int[] vmin = new int[Math.max(w, h)];
        // The weights 8 - |i| for i from -7 to 7 add up to 8 + 2*(1+...+7) = 64, so dv[sum] = sum
        // / 64 turns a weighted sum back into a 0 to 255 channel; the table holds 256*64 entries
        // to cover the largest sum, 255*64.
        int divsum = 64;
        int y;
        int stackpointer;
        int dv[] = new int[256 * divsum];
        for (i = 0; i < 256 * divsum; i++) {
            dv[i] = i / divsum;
        }
        int yi = 0;
        int yw = 0;
        // Ring buffer of 15 = 2*7+1 slots holding the RGB of each pixel in the current window.
        int[][] stack = new int[15][3];
        for (y = 0; y < h; y++) {
            rsum = gsum = bsum = rinsum = ginsum = binsum = routsum = goutsum = boutsum = 0;
            // Primes the window for x = 0 with positions clamped to the row, so for i from -7 to 0
            // every slot reads the row's first pixel, weighted 1 up to 8.
            for (i = -7; i <= 7; i++) {
                p = bitmapPixels[yi + Math.min(wm, Math.max(i, 0))];
                int[] sir = stack[i + 7];
                sir[0] = (p & 0xff0000) >> 16;
                sir[1] = (p & 0x00ff00) >> 8;
                sir[2] = (p & 0x0000ff);
                int rbs = 8 - Math.abs(i);
                rsum += sir[0] * rbs;
                gsum += sir[1] * rbs;
                bsum += sir[2] * rbs;
                // The in sums hold the half of the window to the right of the centre, the out sums
                // the centre and the half to its left; each step moves one pixel from in to out.
                if (i > 0) {
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                } else {
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                }
            }
            stackpointer = 7;
            for (x = 0; x < w; x++) {
                // Output for column x is the weighted sum divided by 64 through the dv table.
                r[yi] = dv[rsum];
                g[yi] = dv[gsum];
                b[yi] = dv[bsum];

                // Sliding one step: subtracting the out sum lowers every left-hand weight by one,
                // then the oldest slot, seven behind the pointer, leaves the out sum.
                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;

                int stackstart = stackpointer - 7 + 15;
                int[] sir = stack[stackstart % 15];

                routsum -= sir[0];
                goutsum -= sir[1];
                boutsum -= sir[2];
                if (y == 0) {
                    // The pixel entering is x + 8, clamped to the last column; it is the same for
                    // every row, so it is computed only on row 0.
                    vmin[x] = Math.min(x + 7 + 1, wm);
                }
                p = bitmapPixels[yw + vmin[x]];
                sir[0] = (p & 0xff0000) >> 16;
                sir[1] = (p & 0x00ff00) >> 8;
                sir[2] = (p & 0x0000ff);
                rinsum += sir[0];
                ginsum += sir[1];
                binsum += sir[2];
                rsum += rinsum;
                gsum += ginsum;
                bsum += binsum;
                // The pointer moves to the new centre, whose slot passes from the in half to the
                // out half.
                stackpointer = (stackpointer + 1) % 15;
                sir = stack[stackpointer % 15];
                routsum += sir[0];
                goutsum += sir[1];
                boutsum += sir[2];
                rinsum -= sir[0];
                ginsum -= sir[1];
                binsum -= sir[2];
                yi++;
            }
            yw += w;
        }
        for (x = 0; x < w; x++) {
            rsum = gsum = bsum = rinsum = ginsum = binsum = routsum = goutsum = boutsum = 0;
            // yp starts seven rows above the column top, and Math.max(0, yp) makes those rows read
            // row 0.
            int yp = -7 * w;
            for (i = -7; i <= 7; i++) {
                yi = Math.max(0, yp) + x;

                int[] sir = stack[i + 7];

                sir[0] = r[yi];
                sir[1] = g[yi];
                sir[2] = b[yi];

                int rbs = 8 - Math.abs(i);

                rsum += r[yi] * rbs;
                gsum += g[yi] * rbs;
                bsum += b[yi] * rbs;

                if (i > 0) {
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                } else {
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                }

                // Stops yp at the last row, so an image shorter than the window repeats its bottom
                // row; with h = 3 the slots for i from 2 to 7 all read row 2.
                if (i < hm) {
                    yp += w;
                }
            }
            yi = x;
            stackpointer = 7;
            for (y = 0; y < h; y++) {

                // Keeps each pixel's original alpha and writes only the blurred RGB.
                bitmapPixels[yi] = (bitmapPixels[yi] & 0xff000000) | (dv[rsum] << 16) | (dv[gsum] << 8) | dv[bsum];

                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;

                int stackstart = stackpointer - 7 + 15;
                int[] sir = stack[stackstart % 15];

                routsum -= sir[0];
                goutsum -= sir[1];
                boutsum -= sir[2];

                if (x == 0) {
                    // Stores the row offset of the pixel entering at y + 8, clamped to the last
                    // row, computed once in column 0 and reused for every column.
                    vmin[y] = Math.min(y + 8, hm) * w;
                }
                p = x + vmin[y];

                sir[0] = r[p];
                sir[1] = g[p];
                sir[2] = b[p];

                rinsum += sir[0];
                ginsum += sir[1];
                binsum += sir[2];

                rsum += rinsum;
                gsum += ginsum;
                bsum += binsum;

                stackpointer = (stackpointer + 1) % 15;
                sir = stack[stackpointer];

                routsum += sir[0];
                goutsum += sir[1];
                boutsum += sir[2];

                rinsum -= sir[0];
                ginsum -= sir[1];
                binsum -= sir[2];

                yi += w;
            }
        }


        bitmap.setPixels(bitmapPixels, 0, w, 0, 0, w, h);


        return bitmap;
    }

    /**
     * The file is named by the current second, so two saves within the same second write to the
     * same file. savedImagePath is set before writing and stays set even if the write fails; the
     * result tells whether the JPEG was written.
     * Locale.ENGLISH keeps the digits ASCII.
     */
    private boolean saveBitmapToFile(Bitmap bitmap) {
        // The folder comes from StorageUtils, named with prefixedName applied to the pencil_sketch
        // string.
        File folder = StorageUtils.getStorageFile(this, StorageUtils.prefixedName(getString(R.string.pencil_sketch)));
        if (!folder.exists()) {
            // The result of mkdirs is not checked; if the folder is missing afterwards, opening
            // the stream throws and the method returns false.
            folder.mkdirs();
        }
        String fileName = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date()) + ".jpeg";
        File imageFile = new File(folder, fileName);
        savedImagePath = imageFile.getAbsolutePath();
        try {
            OutputStream fileOutputStream = new FileOutputStream(imageFile);
            // JPEG at quality 100; written is false if the encoder could not write the stream.
            boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            // The media scan request goes out whether or not compress succeeded; only an exception
            // skips it.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(imageFile);
            mediaScanIntent.setData(uri);
            sendBroadcast(mediaScanIntent);
            return written;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Fits the picture into a square of desiredWidth pixels per side, keeping its aspect ratio:
     * the wider side gets desiredWidth. With desiredWidth 1080, a 4000x3000 picture gives 1080x810
     * and a 3000x4000 one gives 810x1080; a square picture gives 1080x1080.
     */
    private void computeTargetSize(String path, float desiredWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Reads only the header into outWidth and outHeight; no pixels are allocated.
        BitmapFactory.decodeFile(path, options);
        float aspectRatio = ((float) options.outWidth) / ((float) options.outHeight);
        float newHeight = desiredWidth;
        if (aspectRatio > 1.0f) {
            newHeight = desiredWidth / aspectRatio;
        } else {
            desiredWidth *= aspectRatio;
        }
        this.targetWidth = (int) desiredWidth;
        this.targetHeight = (int) newHeight;
    }

    /**
     * Maps the EXIF orientation to clockwise degrees; the mirrored orientations, a missing tag and
     * a read error all give 0.
     */
    private float readExifRotation(String path) {
        int orientation;
        try {
            orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            e.printStackTrace();
            return 0.0f;
        }
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) return 90.0f;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_180) return 180.0f;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_270) return 270.0f;
        return 0.0f;
    }

    /**
     * Must run before LoadImageTask.doInBackground reads imageUri, which is why
     * LoadImageTask.onPreExecute calls it.
     */
    private void readIntent() {
        Intent intent = getIntent();
        this.imageUri = StorageUtils.lastImageUri;
        this.toolTitles = intent.getStringArrayExtra("tool_title");
    }

    /**
     * Falls back to the URI path when the query returns no cursor. With a cursor, the first row is
     * read; an empty cursor or one without the data column gives null.
     */
    private String getRealPathFromUri(Uri contentUri) {
        // The media store data column holds a file path, which the decoding below needs because it
        // opens the file by path.
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor == null) {
            return contentUri.getPath();
        }
        String path = null;
        if (cursor.moveToFirst() && cursor.getColumnIndex(MediaStore.Images.Media.DATA) != -1) {
            path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        }
        cursor.close();
        return path;
    }

    /**
     * Decodes at a power-of-two inSampleSize, then scales to targetWidth x targetHeight and
     * rotates. computeTargetSize must have run first. Returns null if the file cannot be read or
     * decoded.
     */
    private Bitmap decodeScaledBitmap(String path, float rotation) {
        // The first pass reads only the size; a missing or unreadable file throws and lands in the
        // outer catch, which returns null.
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            FileInputStream boundsStream = new FileInputStream(path);
            BitmapFactory.decodeStream(boundsStream, null, options);
            boundsStream.close();
            int width = options.outWidth;
            int height = options.outHeight;
            int inSampleSize = 1;
            // Halves the size until one more halving would reach targetWidth or less. With a
            // 4000-wide picture and targetWidth 1080: 4000/2 = 2000 is above 1080, so width
            // becomes 2000 and inSampleSize 2; 2000/2 = 1000 is not, so the picture is decoded at
            // sample size 2 and scaled by 1080/2000 = 0.54.
            while (true) {
                if (width / 2 <= this.targetWidth) {
                    float scaleWidth = ((float) this.targetWidth) / ((float) width);
                    float scaleHeight = ((float) this.targetHeight) / ((float) height);
                    options.inJustDecodeBounds = false;
                    // inScaled off keeps the decoder from applying density scaling, so only
                    // inSampleSize and the matrix set the size.
                    options.inDither = false;
                    options.inSampleSize = inSampleSize;
                    options.inScaled = false;
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    Bitmap decoded;
                    Matrix matrix;
                    try {
                        FileInputStream pixelStream = new FileInputStream(path);
                        decoded = BitmapFactory.decodeStream(pixelStream, null, options);
                        pixelStream.close();
                        matrix = new Matrix();
                        // Scale comes before rotation, so with 90 or 270 degrees the result is
                        // targetHeight wide and targetWidth tall.
                        matrix.postScale(scaleWidth, scaleHeight);
                        matrix.postRotate(rotation);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                    if (decoded == null) {
                        return null;
                    }
                    return Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
                }
                width /= 2;
                height /= 2;
                inSampleSize *= 2;
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Opens the crop panel for each entry equal to CROP, ignoring case.
     */
    private void checkToolTitles() {
        for (String title : this.toolTitles) {
            if ("CROP".equalsIgnoreCase(title)) {
                showCropPanel();
            }
        }
    }

    /**
     * The crop view takes currentBitmap, so this must run after LoadImageTask has set it.
     */
    private void showCropPanel() {
        imageView.setVisibility(View.GONE);
        cropImageView.setImageBitmap(currentBitmap);
        cropImageView.setVisibility(View.VISIBLE);
        // Animates doneLayout away and shows applyLayout, so the header offers apply while
        // cropping.
        switchPanel(applyLayout, doneLayout, 2);
        // The order of these labels must match the positions in CropRatioAdapter's click switch.
        String[] ratios = new String[]{"custom", "1:1", "2:1", "1:2", "3:2", "2:3", "4:3", "4:6", "4:5", "5:6", "5:7", "9:16", "16:9"};
        this.cropRatioList.setAdapter(new CropRatioAdapter(activity, ratios));
        cropLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Each call appends a new set of nine thumbnails to effectGallery; nothing here removes
     * earlier ones.
     */
    private void loadEffectThumbnails() {
        for (int i = 0; i < effectNames.length; i++) {
            View itemView = getLayoutInflater().inflate(R.layout.picture_effect_layout, null);
            final ImageView thumbView = itemView.findViewById(R.id.image);
            TextView textView = itemView.findViewById(R.id.txt_view);
            // The index is stored as the view id so the click handler can read the effect id back.
            thumbView.setId(i);
            thumbView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            Bitmap icon = BitmapFactory.decodeResource(getResources(), effectIcons[i]);
            textView.setText(effectNames[i]);
            thumbView.setImageBitmap(icon);
            effectGallery.addView(itemView);
            // Every case does the same: run FilterTask for the thumbnail's id only once sketchDone
            // is true, otherwise do nothing.
            thumbView.setOnClickListener(view -> {
                switch (thumbView.getId()) {
                    case 0:
                        if (sketchDone) {
                            new FilterTask().execute(thumbView.getId());
                            break;
                        }
                        break;
                    case 1:
                        if (sketchDone) {
                            new FilterTask().execute(thumbView.getId());
                            break;
                        }
                        break;
                    case 2:
                        if (sketchDone) {
                            new FilterTask().execute(thumbView.getId());
                            break;
                        }

                        break;
                    case 3:
                        if (sketchDone) {
                            new FilterTask().execute(thumbView.getId());
                            break;
                        }

                        break;
                    case 4:
                        if (sketchDone) {
                            new FilterTask().execute(thumbView.getId());
                            break;
                        }

                        break;
                    case 5:
                        if (sketchDone) {
                            new FilterTask().execute(thumbView.getId());
                            break;
                        }

                        break;
                    case 6:
                        if (sketchDone) {
                            new FilterTask().execute(thumbView.getId());
                            break;
                        }

                        break;
                    case 7:
                        if (sketchDone) {
                            new FilterTask().execute(thumbView.getId());
                            break;
                        }

                        break;

                    default:
                        if (sketchDone) {
                            new FilterTask().execute(thumbView.getId());
                            break;
                        }
                        break;
                }
            });
        }
    }

    /**
     * Shows ApiHolder.houseAdBanners in turn, indexed by the shared AdManager.sharedBannerIndex, which
     * wraps to 0 after the last item. An empty list throws here, and onResume catches it.
     */
    private void loadNextBanner() {
        // Glide loads the icon asynchronously into bannerIcon; the other fields are set at once.
        currentBanner = ApiHolder.houseAdBanners.get(AdManager.sharedBannerIndex);
        AdManager.sharedBannerIndex++;
        if (AdManager.sharedBannerIndex == ApiHolder.houseAdBanners.size()) {
            AdManager.sharedBannerIndex = 0;
        }


        // Icon
        if (!currentBanner.getIcon().isEmpty()) {
            String iconUrl = "http://banner.example/" + currentBanner.getIcon();

            com.bumptech.glide.Glide.with(getApplicationContext())
                    .load(iconUrl)
                    .into(bannerIcon);
        } else {
            bannerLayout.setVisibility(View.GONE);
        }

        // App name
        if (!currentBanner.getAppName().isEmpty()) {
            appNameText.setText(currentBanner.getAppName());
        }

        // Rating and install count are set without an emptiness check, unlike name and
        // description.
        ratingText.setText(currentBanner.getRating());
        installsText.setText(currentBanner.getInstalls());

        // Description: first sentence only
        if (!currentBanner.getDescription().isEmpty()) {
            String desc = currentBanner.getDescription();
            // Keeps the text before the first period: Fast photo editor. Free. shows Fast photo
            // editor; a description starting with a period leaves the previous text in place.
            String[] sentences = desc.split("\\.");
            if (!sentences[0].isEmpty()) {
                descriptionText.setText(sentences[0]);
            }
        }
    }


    /**
     * Runs when applyLayout is tapped. With the crop panel open, the cropped image replaces all
     * three static bitmaps as separate copies and OverlayTask starts the sketch reveal; without
     * it, no reveal runs and sketchDone stays as it was.
     */
    private void applyCrop() {
        if (cropLayout.getVisibility() == View.VISIBLE) {
            Bitmap croppedImage = cropImageView.getCroppedImage();
            currentBitmap = croppedImage.copy(Bitmap.Config.ARGB_8888, true);
            sourceBitmap = croppedImage.copy(Bitmap.Config.ARGB_8888, true);
            sketchBitmap = croppedImage.copy(Bitmap.Config.ARGB_8888, true);
            cropLayout.setVisibility(View.GONE);
            cropImageView.setVisibility(View.GONE);
            cropImageView.setImageResource(0);
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(currentBitmap);

            // Effect 6 is applied to sketchBitmap; its result becomes currentBitmap when the
            // reveal ends.
            new OverlayTask().execute(6);

        }

        if (effectGallery.getVisibility() == View.VISIBLE) {
            effectGallery.setVisibility(View.GONE);
            seekBarLayout.setVisibility(View.GONE);
        }
        // switchPanel sets the single listener of the shared animUp, so the later call with
        // toolType 1 replaces this call's listener and sets the header text.
        switchPanel(doneLayout, applyLayout, 9);


        final Bitmap cameraIcon = BitmapFactory.decodeResource(getResources(), R.drawable.camera);

        loadEffectThumbnails();
        if (cameraIcon != null && !cameraIcon.isRecycled()) {
            cameraIcon.recycle();
            System.gc();
        }
        hideAllPanels();
        effectGallery.setVisibility(View.VISIBLE);
        switchPanel(doneLayout, applyLayout, 1);
    }

    /**
     * Returns the screen to plain viewing: the crop view gives way to imageView, and the crop list
     * and thumbnails are hidden.
     */
    private void hideAllPanels() {
        if (cropImageView.getVisibility() == View.VISIBLE) {
            cropImageView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        }
        if (cropLayout.getVisibility() == View.VISIBLE) {
            cropLayout.setVisibility(View.GONE);
        }
        if (effectGallery.getVisibility() == View.VISIBLE) {
            effectGallery.setVisibility(View.GONE);
        }
    }

    /**
     * Blends source (the base, passed as base) with layer, pixel by pixel. The loop runs once per
     * source pixel and reads one pixel from each buffer, so layer needs at least as many pixels as
     * source. Output alpha is always 255.
     */
    private Bitmap colorDodgeBlend(Bitmap source, Bitmap layer) {
        // The source copy is mutable because the result is written back into it; the layer copy
        // only needs to be read.
        Bitmap sourceCopy = source.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap layerCopy = layer.copy(Bitmap.Config.ARGB_8888, false);
        IntBuffer sourceBuffer = IntBuffer.allocate(sourceCopy.getWidth() * sourceCopy.getHeight());
        sourceCopy.copyPixelsToBuffer(sourceBuffer);

        // copyPixelsToBuffer advances the buffer's position, so each buffer is rewound before
        // reading, or get would run past the end.
        sourceBuffer.rewind();
        IntBuffer layerBuffer = IntBuffer.allocate(layerCopy.getWidth() * layerCopy.getHeight());
        layerCopy.copyPixelsToBuffer(layerBuffer);
        layerBuffer.rewind();
        IntBuffer resultBuffer = IntBuffer.allocate(sourceCopy.getWidth() * sourceCopy.getHeight());
        resultBuffer.rewind();
        // Runs once per source pixel, since resultBuffer is sized to the source.
        while (resultBuffer.position() < resultBuffer.limit()) {
            int layerPixel = layerBuffer.get();
            int sourcePixel = sourceBuffer.get();
            int layerRed = Color.red(layerPixel);
            int layerGreen = Color.green(layerPixel);
            int layerBlue = Color.blue(layerPixel);
            int sourceRed = Color.red(sourcePixel);
            int sourceGreen = Color.green(sourcePixel);
            int sourceBlue = Color.blue(sourcePixel);
            int blendedBlue = colorDodge(layerBlue, sourceBlue);
            int blendedGreen = colorDodge(layerGreen, sourceGreen);
            int blendedRed = colorDodge(layerRed, sourceRed);
            resultBuffer.put(Color.argb(255, blendedRed, blendedGreen, blendedBlue));
        }
        // put left resultBuffer at its limit; rewinding lets copyPixelsFromBuffer read it from the
        // start.
        resultBuffer.rewind();
        sourceCopy.copyPixelsFromBuffer(resultBuffer);
        layerCopy.recycle();
        return sourceCopy;
    }

    /**
     * Colour dodge of one channel, with base as the base and blend as the blend value. The result is
     * blend*256/(255-base), capped at 255, and base == 255 returns 255 without dividing. Example: blend
     * = 50, base = 155 gives 12800/100 = 128; blend = 100, base = 155 gives 256, capped to 255.
     */
    private int colorDodge(int blend, int base) {
        float image = base;
        float mask = blend;
        // The long cast and shift by 8 multiply the blend value by 256 before the float division.
        image = (image == 255.0f) ? image : Math.min(255.0f, (((long) mask) << 8) / (255.0f - image));
        return (int) image;
    }

    private Bitmap applySepia(Bitmap src) {
        // Each output channel is a weighted sum of R, G and B, with alpha passed through; a grey
        // of 100 becomes about 135, 120, 93, and a grey of 200 gives a red of 270, clamped to 255.
        ColorMatrix cm = new ColorMatrix(new float[]{
                0.393f, 0.769f, 0.189f, 0, 0, 0.349f, 0.686f, 0.168f, 0, 0, 0.272f,
                0.534f, 0.131f, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1});
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
        Bitmap mutableBitmap = src.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        paint.setColorFilter(filter);
        Canvas canvas = new Canvas(mutableBitmap);
        canvas.drawBitmap(mutableBitmap, 0, 0, paint);
        return mutableBitmap;
    }

    /**
     * Runs readIntent on the main thread in onPreExecute, decodes off it in doInBackground, then
     * shows the image and any crop panel in onPostExecute.
     */
    class LoadImageTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;
        Float rotation;

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs off the main thread because it queries the content resolver.
            imagePath = getRealPathFromUri(PencilSketchActivity.this.imageUri);
            // The suffix test is case-sensitive and covers only the spellings listed, so a path
            // ending in .Jpg is skipped, currentBitmap stays null and onPostExecute closes the
            // screen.
            if (imagePath != null && (imagePath.endsWith(".png") || PencilSketchActivity.this.imagePath.endsWith(".PNG") || PencilSketchActivity.this.imagePath.endsWith(".jpg") || PencilSketchActivity.this.imagePath.endsWith(".JPG") || PencilSketchActivity.this.imagePath.endsWith(".jpeg") || PencilSketchActivity.this.imagePath.endsWith(".JPEG") || PencilSketchActivity.this.imagePath.endsWith(".bmp") || PencilSketchActivity.this.imagePath.endsWith(".BMP"))) {
                rotation = Float.valueOf(readExifRotation(PencilSketchActivity.this.imagePath));
                computeTargetSize(PencilSketchActivity.this.imagePath, PencilSketchActivity.this.screenWidth);
                // Three separate decodes give three independent bitmaps; sketchBitmap is later
                // erased and painted over, so it must not share pixels with the other two.
                currentBitmap = decodeScaledBitmap(imagePath, rotation.floatValue());
                sourceBitmap = decodeScaledBitmap(imagePath, rotation.floatValue());
                sketchBitmap = decodeScaledBitmap(imagePath, rotation.floatValue());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // A picture that could not be read leaves nothing to edit.
            if (currentBitmap == null) {
                progressDialog.dismiss();
                Toast.makeText(PencilSketchActivity.this, getString(R.string.generic_error_message), Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            galleryLayout.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(currentBitmap);
            // Runs after the image is shown because showCropPanel hands currentBitmap to the crop
            // view.
            checkToolTitles();
            progressDialog.dismiss();
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            // Not cancelable, so the user cannot dismiss the dialog while the picture loads.
            progressDialog = ProgressDialog.show(PencilSketchActivity.this, "", "Loading...");
            this.progressDialog.setCancelable(false);
            readIntent();
            super.onPreExecute();
        }
    }


    /**
     * Lists the crop ratio labels as buttons; tapping one highlights it and sets the crop view's
     * aspect ratio by its position.
     */
    private class CropRatioAdapter extends RecyclerView.Adapter {
        private final Context context;
        private final String[] ratios;
        /**
         * The button currently highlighted; null until the first tap.
         */
        private Button selectedButton;

        CropRatioAdapter(Context context, String[] ratios) {
            this.context = context;
            this.ratios = ratios;
        }

        @Override
        public CropViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new CropViewHolder(LayoutInflater.from(this.context).inflate(R.layout.picture_crop_layout, viewGroup, false));
        }

        @Override
        public int getItemCount() {
            return this.ratios.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindRatio((CropViewHolder) viewHolder, position);
        }

        void bindRatio(CropViewHolder cropViewHolder, int i) {
            cropViewHolder.cropButton.setText(this.ratios[i]);
            // Binding resets the colours, so a recycled view that held the highlight shows as
            // unselected.
            cropViewHolder.cropButton.setBackgroundColor(PencilSketchActivity.this.getResources().getColor(R.color.white));
            cropViewHolder.cropButton.setTextColor(PencilSketchActivity.this.getResources().getColor(R.color.black));
            cropViewHolder.cropButton.setOnClickListener(v -> {
                if (this.selectedButton != null) {
                    this.selectedButton.setBackgroundColor(PencilSketchActivity.this.getResources().getColor(R.color.white));
                    this.selectedButton.setTextColor(PencilSketchActivity.this.getResources().getColor(R.color.black));
                }
                // findViewById on v with v's own id returns v itself, the tapped button.
                this.selectedButton = v.findViewById(v.getId());
                this.selectedButton.setBackgroundColor(PencilSketchActivity.this.getResources().getColor(R.color.color_theme));
                this.selectedButton.setTextColor(PencilSketchActivity.this.getResources().getColor(R.color.white));
                // Uses the position at tap time rather than the bound index; NO_POSITION, -1,
                // falls to default and changes nothing.
                switch (cropViewHolder.getAdapterPosition()) {
                    case 0:
                        // Position 0, custom, frees the crop box; the other positions fix the
                        // ratio named by their label.
                        cropImageView.setFixedAspectRatio(false);
                        return;
                    case 1:
                        cropImageView.setFixedAspectRatio(true);
                        cropImageView.setAspectRatio(1, 1);
                        return;
                    case 2:
                        cropImageView.setFixedAspectRatio(true);
                        cropImageView.setAspectRatio(2, 1);
                        return;
                    case 3:
                        cropImageView.setFixedAspectRatio(true);
                        cropImageView.setAspectRatio(1, 2);
                        return;
                    case 4:
                        cropImageView.setFixedAspectRatio(true);
                        cropImageView.setAspectRatio(3, 2);
                        return;
                    case 5:
                        cropImageView.setFixedAspectRatio(true);
                        cropImageView.setAspectRatio(2, 3);
                        return;
                    case 6:
                        cropImageView.setFixedAspectRatio(true);
                        cropImageView.setAspectRatio(4, 3);
                        return;
                    case 7:
                        cropImageView.setFixedAspectRatio(true);
                        cropImageView.setAspectRatio(4, 6);
                        return;
                    case 8:
                        cropImageView.setFixedAspectRatio(true);
                        cropImageView.setAspectRatio(4, 5);
                        return;
                    case 9:
                        cropImageView.setFixedAspectRatio(true);
                        cropImageView.setAspectRatio(5, 6);
                        return;
                    case 10:
                        cropImageView.setFixedAspectRatio(true);
                        cropImageView.setAspectRatio(5, 7);
                        return;
                    case 11:
                        cropImageView.setFixedAspectRatio(true);
                        cropImageView.setAspectRatio(9, 16);
                        return;
                    case 12:
                        cropImageView.setFixedAspectRatio(true);
                        cropImageView.setAspectRatio(16, 9);
                        return;
                    default:
                        return;
                }
            });
        }

        private class CropViewHolder extends RecyclerView.ViewHolder {
            private final Button cropButton;

            CropViewHolder(View view) {
                super(view);
                this.cropButton = view.findViewById(R.id.btn_crop);
            }
        }
    }

    /**
     * Applies the effect of the tapped thumbnail off the main thread and shows the result.
     */
    class FilterTask extends AsyncTask<Integer, Void, Void> {
        ProgressDialog progressDialog;
        Bitmap resultBitmap, previousBitmap;

        @Override
        protected Void doInBackground(Integer... effectIds) {
            // The input is always sourceBitmap, never currentBitmap, and the result only replaces
            // currentBitmap.
            resultBitmap = applyEffect(sourceBitmap, effectIds[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute runs on the main thread, so the image view can be updated here.
            currentBitmap = resultBitmap;
            imageView.setImageBitmap(currentBitmap);
            progressDialog.dismiss();
            if (previousBitmap != null && !previousBitmap.isRecycled()) {
                previousBitmap.recycle();
                System.gc();
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(PencilSketchActivity.this, "", "Sketching...");
            progressDialog.setCancelable(false);
            super.onPreExecute();

        }
    }

    /**
     * Computes the sketch from sketchBitmap off the main thread, then starts the reveal animation
     * over it.
     */
    class OverlayTask extends AsyncTask<Integer, Void, Void> {
        ProgressDialog progressDialog;
        Bitmap resultBitmap, previousBitmap;

        @Override
        protected Void doInBackground(Integer... effectIds) {
            resultBitmap = applyEffect(sketchBitmap, effectIds[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            currentBitmap = resultBitmap;
            viewContainer.setVisibility(View.VISIBLE);
            // The view is created only after the effect has read sketchBitmap, because its
            // constructor fills sketchBitmap with white.
            viewContainer.addView(new SketchAnimationView(PencilSketchActivity.this));
            currentBitmap = resultBitmap;
            // imageView stays hidden while the animation draws in viewContainer; animateStroke
            // shows it again at the end.
            imageView.setVisibility(View.GONE);

            progressDialog.dismiss();
            if (previousBitmap != null && !previousBitmap.isRecycled()) {
                previousBitmap.recycle();
                System.gc();
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(PencilSketchActivity.this, "", "Sketching...");
            progressDialog.setCancelable(false);
            super.onPreExecute();

        }
    }

    /**
     * Reveals currentBitmap through a white sheet, sketchBitmap, by clearing a circle along a
     * moving point each frame and drawing a hand image there. onDraw runs animateStroke and
     * requests the next frame every time; the point wanders randomly for 200 frames and then
     * sweeps row by row to the bottom, where sketchDone is set and imageView takes over.
     */
    public class SketchAnimationView extends View {

        /**
         * Scratch bitmap the size of sketchBitmap: each frame copies sketchBitmap into it and
         * clears the circle.
         */
        final Bitmap strokeBitmap;
        /**
         * currentPoint moves from startPoint toward targetPoint during the random phase and steps
         * on its own during the sweep.
         */
        final PointF currentPoint = new PointF();
        final PointF startPoint = new PointF();
        final PointF targetPoint = new PointF();
        final Canvas strokeCanvas;
        /**
         * Starts at 0, so the first frame picks a target at once and the first move starts from
         * the top-left corner, where startPoint begins.
         */
        long lastUpdateTime;
        int frameCount = 0;
        private final Paint circlePaint;

        public SketchAnimationView(Context c) {
            super(c);
            setFocusable(true);
            setBackgroundColor(Color.TRANSPARENT);

            // With SRC_OUT the result is the source scaled by one minus the destination alpha; a
            // fully transparent source therefore writes zero alpha, so drawing with this paint
            // clears the pixels it covers.
            circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            circlePaint.setColor(Color.TRANSPARENT);
            circlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
            circlePaint.setAntiAlias(true);

            // Get screen size (not used)
            Point screenSize = new Point();
            getWindowManager().getDefaultDisplay().getSize(screenSize);

            // Create stroke bitmap same size as sketchBitmap
            strokeBitmap = Bitmap.createBitmap(sketchBitmap.getWidth(), sketchBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            strokeCanvas = new Canvas(strokeBitmap);

            // Fill sketchBitmap with white background
            sketchBitmap.eraseColor(Color.WHITE);
        }

        /**
         * Moves currentPoint for the next frame: a random wander for the first 200 frames, then a
         * back-and-forth sweep down the bitmap until its y passes the bottom.
         */
        void animateStroke() {
            if (frameCount < 200) {
                long currentTime = SystemClock.uptimeMillis();
                long timeSinceLast = currentTime - lastUpdateTime;

                // A new target is drawn only after more than 100 ms, and the old target becomes
                // the start, so the moves join end to end.
                if (timeSinceLast > 100) {
                    startPoint.set(targetPoint);

                    // Randomly pick new target point within bitmap bounds (not full screen)
                    targetPoint.x = (float) (Math.random() * sketchBitmap.getWidth());
                    targetPoint.y = (float) (Math.random() * sketchBitmap.getHeight());

                    lastUpdateTime = currentTime;
                }

                // progress runs from 0 to 1 over 100 ms and is eased by smoothstep: 0.25 gives
                // 0.15625 and 0.5 gives 0.5, so each move starts and ends slowly.
                float progress = (currentTime - lastUpdateTime) / 100.0f;
                float interpolated = progress * progress * (3 - 2 * progress);

                currentPoint.x = startPoint.x + (targetPoint.x - startPoint.x) * interpolated;
                currentPoint.y = startPoint.y + (targetPoint.y - startPoint.y) * interpolated;

                frameCount++;
            } else {
                // The sweep starts from the top at whatever x the wander ended on; the flag
                // belongs to the activity, so this reset happens once per activity.
                if (firstFrame) {
                    currentPoint.y = 0;
                    firstFrame = false;
                }

                // Check if reached bottom of bitmap height
                if (currentPoint.y <= sketchBitmap.getHeight()) {

                    // Adjust x position to bounce inside bitmap width
                    if (currentPoint.x <= 0) {
                        movingRight = true;
                        movingLeft = false;
                        currentPoint.y += currentBitmap.getHeight() / 20;
                    } else if (currentPoint.x >= sketchBitmap.getWidth()) {
                        movingRight = false;
                        movingLeft = true;
                        currentPoint.y += currentBitmap.getHeight() / 20;
                    }

                    if (movingRight) {
                        currentPoint.x += sketchBitmap.getWidth() / 20;
                    } else if (movingLeft) {
                        currentPoint.x -= currentBitmap.getWidth() / 20;
                    }

                } else {
                    // Animation done, show the sketch bitmap
                    sketchDone = true;
                    viewContainer.setVisibility(View.INVISIBLE);
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageBitmap(currentBitmap);
                }
            }
        }

        @SuppressLint("DrawAllocation")
        @Override
        protected void onDraw(Canvas canvas) {
            // Draws the full image, covers it with the white sheet except where circles were
            // cleared, then folds this frame's hole into the sheet.
            super.onDraw(canvas);

            // Draw currentBitmap background
            canvas.drawBitmap(currentBitmap, 0, 0, null);

            // Draw sketchBitmap on stroke canvas
            strokeCanvas.drawBitmap(sketchBitmap, 0, 0, null);

            // Cut a transparent circle at the current point
            strokeCanvas.drawCircle(currentPoint.x, currentPoint.y, currentBitmap.getHeight() / 20, circlePaint);

            // The point moves after this frame's circle is cut, so the hand below is drawn at the
            // next position; invalidate keeps frames coming.
            animateStroke();
            invalidate();

            // Draw stroke bitmap on canvas
            canvas.drawBitmap(strokeBitmap, 0, 0, null);

            // Redraw sketchBitmap from currentBitmap and the strokes
            Canvas sketchCanvas = new Canvas(sketchBitmap);
            // Drawing the image and then strokeBitmap over it leaves the image showing wherever
            // the circle was cleared, so every revealed area stays revealed on later frames.
            sketchCanvas.drawBitmap(currentBitmap, 0, 0, null);
            sketchCanvas.drawBitmap(strokeBitmap, 0, 0, null);

            // Draw hand drawing image to follow stroke
            Bitmap hand = BitmapFactory.decodeResource(getResources(), R.drawable.hand_drawing);
            // The hand image's top-left corner sits on the point.
            canvas.drawBitmap(hand, currentPoint.x, currentPoint.y, null);
        }

        @Override
        protected void onMeasure(int wMeasureSpec, int hMeasureSpec) {
            // Sizes the view to currentBitmap's pixel size and ignores the measure specs.
            setMeasuredDimension(currentBitmap.getWidth(), currentBitmap.getHeight());
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent e) {
            int action = e.getAction();
            float x = e.getX();
            float y = e.getY();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    invalidate();
                    break;
            }
            return true;
        }
    }


    /**
     * Animates nextView out and then, when animUp ends, hides it, shows lastView and sets the
     * header text by toolType. toolType 7 is not listed and shows the editor text, like any other
     * unlisted value.
     */
    private void switchPanel(View lastView, View nextView, int toolType) {
        nextView.startAnimation(animUp);
        headerText.startAnimation(animUp);
        animUp.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                PencilSketchActivity.this.headerText.startAnimation(PencilSketchActivity.this.animDown);
                nextView.setVisibility(View.GONE);
                lastView.setVisibility(View.VISIBLE);
                lastView.startAnimation(PencilSketchActivity.this.animDown);
                switch (toolType) {
                    case 1:
                        headerText.setText(getString(R.string.txt_back));
                        return;
                    case 2:
                        headerText.setText(getString(R.string.txt_back));
                        return;
                    case 3:
                        headerText.setText(getString(R.string.edt_vintage));
                        return;
                    case 4:
                        headerText.setText(getString(R.string.edt_frame));
                        return;
                    case 5:
                        headerText.setText(getString(R.string.edt_overlay));
                        return;
                    case 6:
                        headerText.setText(getString(R.string.edt_reset));
                        return;

                    case 8:
                        headerText.setText(getString(R.string.edt_border));
                        return;
                    case 9:
                        headerText.setText(getString(R.string.edt_orientation));
                        return;
                    case 10:
                        headerText.setText(getString(R.string.edt_editor));
                        return;
                    default:
                        headerText.setText(getString(R.string.edt_editor));
                        return;
                }
            }

            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * A JPEG that was not written keeps the save screen closed and says so. The catch's toast
     * covers failures elsewhere, such as starting the next activity.
     */
    private void proceedToSave() {
        try {
            // bitmapToSave is set even when the write fails.
            bitmapToSave = currentBitmap;
            if (saveBitmapToFile(bitmapToSave)) {
                startActivity(new Intent(this, SavePencilSketchActivity.class));
            } else {
                Toast.makeText(this, getString(R.string.generic_error_message), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Effect Is Applying Now, Please Be Patient for a while and try after some time.", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * With the network up, the save runs from the interstitial listener once the ad is dismissed
     * or fails; offline it runs at once.
     */
    private void showAdThenSave() {

        if (NetworkUtils.isNetworkAvailable()) {
            AdManager.showInterstitialWithPriority(this, new InterstitialAdListener() {
                @Override
                public void onInterstitialDismissed(Ad ad) {
                    proceedToSave();
                }

                @Override
                public void onError(Ad ad, AdError error) {
                    proceedToSave();
                }

                @Override public void onAdLoaded(Ad ad) {}
                @Override public void onAdClicked(Ad ad) {}
                @Override public void onLoggingImpression(Ad ad) {}
                @Override public void onInterstitialDisplayed(Ad ad) {}
            });
        } else {
            proceedToSave();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result for request code 200 starts the save, whatever its resultCode.
        if (requestCode == 200) {
            proceedToSave();
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onClick(View v) {
        // Both switches run for every click: the first handles the numbered tools and the header
        // buttons, the second the banner views.
        switch (v.getId()) {
            // Ids 1 to 8 are compared as literal numbers, not resource ids.
            case 1:
                hideAllPanels();
                effectGallery.setVisibility(View.VISIBLE);
                switchPanel(applyLayout, doneLayout, 1);
                break;
            case 2:
                if (effectGallery.getVisibility() == View.VISIBLE) {
                    effectGallery.setVisibility(View.GONE);
                }
                break;
            case 3:
                hideAllPanels();
                switchPanel(applyLayout, doneLayout, 3);
                break;
            case 4:
                hideAllPanels();
                switchPanel(applyLayout, doneLayout, 4);
                break;
            case 5:
                hideAllPanels();
                switchPanel(applyLayout, doneLayout, 5);
                break;
            case 6:
                hideAllPanels();

                break;
            case 7:
                hideAllPanels();

                break;

            case 8:
                hideAllPanels();
                switchPanel(applyLayout, doneLayout, 8);
                break;

            case R.id.pic_apply_layout:
                applyCrop();
                break;


            case R.id.pic_done_layout:
                showAdThenSave();
                break;
            case R.id.pic_txt_editor:
                finish();
                break;
        }
        switch (v.getId()) {
            case R.id.btnInstall2:
            case R.id.imgAppIconbanner:
            case R.id.qctbanner:
            case R.id.txtAppNamebanner:
            case R.id.txtDescriptionbanner:
            case R.id.txtInstallsbanner:
            case R.id.txtRatingbanner:


                // A banner click does nothing until loadNextBanner has set a banner with a package
                // name.
                if (currentBanner != null && currentBanner.getPackageName() != null)
                    AppLinks.openAppPage(activity, currentBanner.getPackageName());
                break;
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pencil_sketch);
        // Fullscreen hides the status bar while this screen is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.activity = this;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Must be set before LoadImageTask starts, since its doInBackground reads it.
        screenWidth = displayMetrics.widthPixels;
        this.viewContainer = findViewById(R.id.viewContainer);
        this.doneLayout = findViewById(R.id.pic_done_layout);
        this.applyLayout = findViewById(R.id.pic_apply_layout);
        this.galleryLayout = findViewById(R.id.gallery_layout);
        this.galleryLayout.setVisibility(View.GONE);
        this.doneLayout.setVisibility(View.VISIBLE);
        this.applyLayout.setVisibility(View.GONE);
        this.effectGallery = findViewById(R.id.effect_gallery);


        RelativeLayout adView = findViewById(R.id.adView);

        this.cropLayout = findViewById(R.id.layoutCrop);
        this.cropRatioList = findViewById(R.id.recyclerViewCrop);
        this.cropRatioList.setLayoutManager(new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false));
        try {
            // Any exception from building or adding this item decoration is caught and ignored, so
            // onCreate carries on.
            d.f.a.e.a decoration = new d.f.a.e.a();
            decoration.e(5);
            cropRatioList.addItemDecoration(decoration);
        } catch (Exception e) {

        }
        this.cropLayout.setVisibility(View.GONE);

        this.cropImageView = findViewById(R.id.pic_CropImageView);
        this.cropImageView.setGuidelines(CropImageView.Guidelines.ON_TOUCH);
        this.cropImageView.setImageResource(0);
        this.cropImageView.setVisibility(View.GONE);
        this.effectGallery.setVisibility(View.GONE);

        this.headerText = findViewById(R.id.pic_txt_editor);
        this.headerText.setOnClickListener(this);
        this.seekBarLayout = findViewById(R.id.seek_bar_layout);
        this.seekBarLayout.setVisibility(View.GONE);

        this.imageView = findViewById(R.id.iv_image_maker);
        this.doneLayout.setOnClickListener(this);
        this.applyLayout.setOnClickListener(this);

        // The task starts before animUp and animDown are loaded, but onPostExecute, which may open
        // the crop panel and call switchPanel, reaches the main thread only after onCreate
        // returns.
        new LoadImageTask().execute();

        animUp = AnimationUtils.loadAnimation(this, R.anim.show_button_anims_up);
        animDown = AnimationUtils.loadAnimation(this, R.anim.show_button_anims_down);


        // selectableItemBackground gives both header buttons the theme's touch feedback on API 21
        // and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int[] attrs = new int[]{R.attr.selectableItemBackground};
            TypedArray typedArray = obtainStyledAttributes(attrs);
            int backgroundResource = typedArray.getResourceId(0, 0);
            this.applyLayout.setBackgroundResource(backgroundResource);
            this.doneLayout.setBackgroundResource(backgroundResource);
            typedArray.recycle();
        }
        // The done button ignores clicks for the first 16000 ms, 16 seconds, after the screen is
        // created.
        doneLayout.setClickable(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doneLayout.setClickable(true);
            }
        }, 16000);


        // Every banner view routes its click to onClick, which opens the current banner's app
        // page.
        this.bannerIcon = findViewById(R.id.imgAppIconbanner);
        this.bannerIcon.setOnClickListener(this);
        this.appNameText = findViewById(R.id.txtAppNamebanner);
        this.appNameText.setOnClickListener(this);
        this.descriptionText = findViewById(R.id.txtDescriptionbanner);
        this.descriptionText.setOnClickListener(this);
        this.installButton = findViewById(R.id.btnInstall2);
        this.installButton.setOnClickListener(this);
        this.ratingText = findViewById(R.id.txtRatingbanner);
        this.ratingText.setOnClickListener(this);
        this.installsText = findViewById(R.id.txtInstallsbanner);
        this.installsText.setOnClickListener(this);
        this.bannerLayout = findViewById(R.id.qctbanner);
        this.bannerLayout.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // loadNextBanner reads ApiHolder.houseAdBanners; any exception it throws, such as for
            // an empty list, is caught here and the banner stays as it was.
            if (ApiHolder.houseAds != null) {
                this.loadNextBanner();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
