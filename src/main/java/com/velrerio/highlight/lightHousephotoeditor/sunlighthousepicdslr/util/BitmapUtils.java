/*
 * Gathers the picture operations the screens share: a background JPEG save that reports through
 * AdListenerHelper.ImageSaveListener, scaling helpers that all go through
 * Bitmap.createScaledBitmap with sides kept at one pixel or more, Universal Image Loader wrappers,
 * and pixel filters. Most operations return a new ARGB_8888 bitmap made by copyScaled, which is
 * mutable, so blend, applyLevel and the box blur can then change it in place. Only blendTexture,
 * blend and applyLevel write into the bitmap they are given. The four static fields pass pictures
 * from one screen to the next and are shared by every caller, so a screen reads whatever the
 * previous one left there.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;

/**
 * Bitmap helpers shared by the screens and the sketch filters.
 */
public class BitmapUtils {

    /** The picture just picked (picker to cut-paste). */
    public static Bitmap pendingBitmap;
    /** The picture the save screen starts from (picker and editor to photo save). */
    public static Bitmap currentBitmap;
    /** The cut-out from cut-paste, read by the feather screen. */
    public static Bitmap originalBitmap;
    /** The feathered picture that the editor, Blur 3D and B&W screens start from. */
    public static Bitmap selectedBitmap;

    /**
     * Writes bitmap as a JPEG into file on a worker thread and scans it into the media store. Once
     * the file is written, host.onImageSaved(share, wallpaper) runs on the main thread; when the
     * write fails, the error is printed and host.onImageSaveFailed() runs there instead. host must
     * be a Context (the screens pass themselves).
     */
    public static void saveBitmap(final AdListenerHelper.ImageSaveListener host, final File file, final Bitmap bitmap,
                                  final boolean share, final boolean wallpaper) {
        // The cast throws ClassCastException when host is not a Context; the media scan below
        // receives the application context.
        final Context context = ((Context) host).getApplicationContext();
        new Thread(() -> {
            // Missing parent folders are created first; if mkdirs fails, opening the stream throws
            // FileNotFoundException, which is an IOException, so the failure path below runs.
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            // try-with-resources closes the stream on both paths; JPEG at quality 100 keeps the
            // most detail but drops alpha, which is why prepareForSave exists.
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } catch (IOException e) {
                e.printStackTrace();
                // The listener is only ever called on the main thread; the return skips the scan
                // and the success callback, so exactly one callback runs per save.
                new Handler(Looper.getMainLooper()).post(() -> host.onImageSaveFailed());
                return;
            }
            // The scan makes the new file visible to the media store; with a null callback its end
            // is not awaited, so onImageSaved can run before the scan finishes.
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
            new Handler(Looper.getMainLooper()).post(() -> host.onImageSaved(share, wallpaper));
        }).start();
    }

    /** A copy of bitmap drawn on white, since a JPEG keeps no transparency (clear parts would turn black). */
    public static Bitmap prepareForSave(Bitmap bitmap) {
        // The copy has the source's size and the source is drawn at (0, 0), so every pixel keeps
        // its place; semi-transparent pixels end up mixed with white.
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /** Deletes directory with everything in it; a missing directory is left alone. */
    public static void deleteDirectory(File directory) {
        // listFiles returns null for a plain file or a path that does not exist, so a file is
        // simply deleted and the recursion stops there.
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDirectory(child);
            }
        }
        // Children go first because File.delete fails on a directory that is not empty; the
        // boolean result is ignored, so a failed delete is not reported.
        directory.delete();
    }

    /** The picture in the file at path, or null when it cannot be decoded. */
    public static Bitmap decodeFile(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Loads uri through Universal Image Loader and reports to listener on the main thread. The
     * picture always goes into the disk cache, where later loadImageSync calls find it;
     * cacheInMemory also keeps it in the memory cache.
     */
    public static void loadImage(String uri, ImageLoadingListener listener, boolean cacheInMemory) {
        // Options are built on every call, so each load gets its own memory-cache choice.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(cacheInMemory)
                .build();
        // Returns at once; the loader works in the background and reports through listener.
        ImageLoader.getInstance().loadImage(uri, options, listener);
    }

    /**
     * Loads uri through Universal Image Loader and waits for it, on a thread other than the main
     * one; null when it fails. size 0x0 means the loader's largest size, and null options its
     * defaults. Unlike ImageLoader.loadImageSync, the load has a target of its own: the loader ties
     * each view-less load to its URI, so another load of the same URI, such as a cell's preload,
     * could cancel it.
     */
    public static Bitmap loadImageSync(String uri, ImageSize size, DisplayImageOptions options) throws InterruptedException {
        // A one-slot array lets the anonymous listener hand the bitmap back, since it can capture
        // only effectively final locals; the latch's countDown and await order that write before
        // the read below.
        Bitmap[] loaded = new Bitmap[1];
        CountDownLatch done = new CountDownLatch(1);
        // Overriding getId with the identity hash gives every call a distinct id, so the loader
        // tracks this target apart from any other view-less target of the same URI.
        NonViewAware target = new NonViewAware(uri, size, ViewScaleType.CROP) {
            @Override
            public int getId() {
                return System.identityHashCode(this);
            }
        };
        // displayImage is used so that this custom target is the one registered with the loader.
        ImageLoader.getInstance().displayImage(uri, target, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                loaded[0] = bitmap;
                done.countDown();
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // A failed or cancelled load leaves loaded[0] null, and that null is what the
                // method returns.
                done.countDown();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                done.countDown();
            }
        });
        // Blocks the caller until one of the three callbacks counts down; an interrupt during the
        // wait is thrown to the caller.
        done.await();
        // Afterwards the loader is told to drop the target, so its entry does not outlive the
        // call.
        ImageLoader.getInstance().cancelDisplayTask(target);
        return loaded[0];
    }

    /** bitmap scaled to width, with the height that keeps its aspect ratio. */
    public static Bitmap scaleToWidth(Bitmap bitmap, int width) {
        // Example: 400x300 to width 200 gives round(300 * 200 / 400) = 150, so 200x150. Both sides
        // are kept at 1 or more because a zero size is rejected when the bitmap is created.
        int height = Math.max(1, Math.round(bitmap.getHeight() * (float) width / bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, width), height, true);
    }

    /** bitmap scaled, keeping its aspect ratio, to the largest size that fits in width x height. */
    public static Bitmap scaleToFit(Bitmap bitmap, int width, int height) {
        // The smaller ratio decides, so the whole picture fits; example: 400x300 into 200x200
        // gives min(0.5, 0.667) = 0.5, so 200x150. A smaller bitmap is scaled up.
        float scale = Math.min(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /** bitmap fitted into the screen size, as scaleToFit does. */
    public static Bitmap scaleToScreen(Bitmap bitmap, int screenWidth, int screenHeight) {
        return scaleToFit(bitmap, screenWidth, screenHeight);
    }

    /** bitmap shrunk so that its longer side is at most maxSide; a smaller bitmap is returned as is. */
    public static Bitmap scaleDown(Bitmap bitmap, int maxSide) {
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // When nothing needs shrinking the same instance comes back, not a copy, so recycling the
        // input also recycles the result.
        if (longer <= maxSide) {
            return bitmap;
        }
        // Example: 4000x3000 with maxSide 1000 gives scale 0.25, so 1000x750.
        return scaleToFit(bitmap, maxSide, maxSide);
    }

    /**
     * A blurred copy of bitmap. radius runs 1..255: three box passes of half the radius each,
     * close to a Gaussian blur that reaches about radius pixels. Below 1 the copy is left sharp.
     */
    public static Bitmap blur(Bitmap bitmap, int radius) {
        // The work happens on a fresh mutable ARGB_8888 copy, so the input is never changed.
        Bitmap result = copyScaled(bitmap, 1.0d);
        // Example: radius 10 gives box 5, an 11-pixel window per pass. Radius 0 or below gives box
        // 0 and returns the sharp copy, and anything above 255 counts as 255, giving box 128.
        int box = (Math.min(radius, 255) + 1) / 2;
        if (box < 1) {
            return result;
        }
        int width = result.getWidth();
        int height = result.getHeight();
        // Two full-size int arrays are needed, so memory grows with width * height; the passes
        // alternate between them.
        int[] pixels = new int[width * height];
        int[] buffer = new int[width * height];
        // getPixels gives unpremultiplied ARGB, and each channel, alpha included, is averaged on
        // its own.
        result.getPixels(pixels, 0, width, 0, 0, width, height);
        // Each pass blurs rows from pixels into buffer, then columns from buffer back into pixels,
        // so after the loop pixels holds the result.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, width, height, box, 1, width);
            boxBlur(buffer, pixels, height, width, box, width, 1);
        }
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * One box pass along lines of length `length`: pixel i of line l is at l * lineStep + i * step
     * in both arrays. Each output pixel is the mean of the 2 * box + 1 pixels around it, the
     * edge pixel standing in for those past the ends.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int box, int step, int lineStep) {
        // The channel sums are running totals, so each pixel costs the same work whatever the box
        // size.
        int window = 2 * box + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int alpha = 0;
            int red = 0;
            int green = 0;
            int blue = 0;
            // The first pixel's window is primed with the edge pixel counted box + 1 times plus
            // the next box pixels; the min also clamps when box is longer than the line.
            for (int k = -box; k <= box; k++) {
                int color = in[start + Math.min(Math.max(k, 0), length - 1) * step];
                alpha += color >>> 24;
                red += (color >> 16) & 255;
                green += (color >> 8) & 255;
                blue += color & 255;
            }
            for (int i = 0; i < length; i++) {
                // Integer division truncates, and alpha is read with >>> so its top bit is not
                // sign-extended. Example: box 1 on the line p0 p1 p2 p3: out[0] averages p0 p0 p1,
                // then p0 leaves and p2 enters, so out[1] averages p0 p1 p2.
                out[start + i * step] = ((alpha / window) << 24) | ((red / window) << 16) | ((green / window) << 8) | (blue / window);
                // The window slides one pixel: the pixel at i - box leaves and the one at i + box
                // + 1 enters, both clamped to the line ends the same way as the priming loop.
                int leaving = in[start + Math.max(i - box, 0) * step];
                int entering = in[start + Math.min(i + box + 1, length - 1) * step];
                alpha += (entering >>> 24) - (leaving >>> 24);
                red += ((entering >> 16) & 255) - ((leaving >> 16) & 255);
                green += ((entering >> 8) & 255) - ((leaving >> 8) & 255);
                blue += (entering & 255) - (leaving & 255);
            }
        }
    }

    /** A copy of src kept only where mask (stretched to src's size) is opaque. */
    public static Bitmap applyMask(Bitmap src, Bitmap mask) {
        // DST_IN scales each pixel's alpha by the mask's alpha at that spot, so colour stays where
        // the mask is opaque and fades where it is partly transparent.
        Bitmap result = copyScaled(src, 1.0d);
        blend(mask, result, PorterDuff.Mode.DST_IN);
        return result;
    }

    /** A copy of bitmap drawn with the given alpha (0..255). */
    public static Bitmap applyAlpha(Bitmap bitmap, int alpha) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // The paint alpha multiplies each pixel's own alpha: 128 on a half-transparent pixel
        // leaves about a quarter.
        paint.setAlpha(alpha);
        new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
        return result;
    }

    /** A copy of bottom with top (stretched to bottom's size) drawn over it. */
    public static Bitmap mergeBitmaps(Bitmap bottom, Bitmap top) {
        Bitmap result = copyScaled(bottom, 1.0d);
        // SRC_OVER is normal painting: top's alpha decides how much of bottom shows through.
        blend(top, result, PorterDuff.Mode.SRC_OVER);
        return result;
    }

    /** A new ARGB copy of bitmap scaled by factor (1.0 gives a same-size copy). */
    public static Bitmap copyScaled(Bitmap bitmap, double factor) {
        // Example: 300x201 at factor 0.5 gives 150 x round(100.5) = 150 x 101; a side never falls
        // below 1.
        int width = Math.max(1, (int) Math.round(bitmap.getWidth() * factor));
        int height = Math.max(1, (int) Math.round(bitmap.getHeight() * factor));
        Bitmap copy = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Drawing onto a bitmap from createBitmap guarantees a new, mutable ARGB_8888 result, even
        // when createScaledBitmap hands back its input for an unchanged size.
        new Canvas(copy).drawBitmap(Bitmap.createScaledBitmap(bitmap, width, height, true), 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        return copy;
    }

    /** Draws texture over the mutable target with the given blend mode. */
    public static void blendTexture(Activity activity, Bitmap target, Bitmap texture, PorterDuff.Mode mode) {
        blend(texture, target, mode);
    }

    /** Draws src over the mutable dst with the given blend mode; dst holds the result. */
    public static void blend(Bitmap src, Bitmap dst, PorterDuff.Mode mode) {
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setXfermode(new PorterDuffXfermode(mode));
        // A null source rect takes all of src and stretches it to dst's full bounds without
        // keeping aspect; dst must be mutable, since a Canvas cannot wrap an immutable bitmap.
        new Canvas(dst).drawBitmap(src, null, new Rect(0, 0, dst.getWidth(), dst.getHeight()), paint);
    }

    /**
     * Lifts the black point of the mutable bitmap to level (0..255), in place: each channel c
     * becomes level + c * (255 - level) / 255, so the picture fades towards white.
     */
    public static void applyLevel(Bitmap bitmap, float level) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        // The values are unpremultiplied, so the colour channels are lifted without regard to
        // alpha.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int color = pixels[i];
            int red = levelChannel((color >> 16) & 255, level);
            int green = levelChannel((color >> 8) & 255, level);
            int blue = levelChannel(color & 255, level);
            // Alpha is copied as it is; only the colour channels are lifted.
            pixels[i] = (color & 0xff000000) | (red << 16) | (green << 8) | blue;
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /** A new ARGB copy of bitmap with applyLevel's lift. */
    public static Bitmap createLeveled(Bitmap bitmap, int level) {
        Bitmap copy = copyScaled(bitmap, 1.0d);
        applyLevel(copy, level);
        return copy;
    }

    private static int levelChannel(int value, float level) {
        // Example with level 51: 0 becomes 51, 100 becomes round(51 + 100 * 204 / 255) = 131, and
        // 255 stays 255. The min keeps the result within a byte when level is above 255.
        return Math.min(255, Math.round(level + value * (255 - level) / 255f));
    }
}
