/*
 * Lets the user feather the edges of the shared source image with a seek bar and then pass the
 * result on to the next editing screen. onCreate copies BitmapUtils.originalBitmap into maskBitmap
 * and processedBitmap and wires the seek bar. Each nonzero progress change calls
 * applyFeatherAsync, which runs applyFeather on a worker thread and shows the result once its
 * progress dialog closes. applyFeather blurs the image's alpha, derives an inner and an outer mask
 * from that blur, and cuts maskBitmap through both. Saving captures the image view into
 * BitmapUtils.selectedBitmap, may show an interstitial, and then navigateNext opens the screen
 * chosen by MainActivity.editMode.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.R;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.ads.AdManager;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.network.NetworkUtils;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.BitmapUtils;

/**
 * Feather activity - allows user to apply blur/feather effects
 * Handles image processing with progress feedback
 */
public class FeatherActivity extends Activity implements View.OnClickListener {
    /**
     * Set to this in onCreate and used as the Context for the navigation intents.
     */
    private FeatherActivity hostActivity;
    private ImageView mainImageView;
    /**
     * Full-color copy of the original that applyFeather cuts by alpha; each pass replaces it with
     * a copy rescaled to the source size, under this activity's monitor.
     */
    private Bitmap maskBitmap;
    /**
     * Static, so the last feathered or restored image is shared across instances; it is assigned
     * on the UI thread only after a pass succeeds or when the bar is released at zero.
     */
    private static Bitmap processedBitmap = null;
    private Bitmap previewBitmap = null;

    /**
     * Shows interstitial ad then navigates to next screen
     * Only shows ad if network is available
     */
    private void showAdThenNavigate() {
        // Without a network connection the ad step is skipped and the next screen opens at once.
        if (NetworkUtils.isNetworkAvailable()) {
            // Navigation waits for the ad to close or fail; the other callbacks do nothing, so
            // only onInterstitialDismissed and onError move on.
            AdManager.showInterstitialWithPriority(this, new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {}

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    navigateNext();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    navigateNext();
                }

                @Override
                public void onAdLoaded(Ad ad) {}

                @Override
                public void onAdClicked(Ad ad) {}

                @Override
                public void onLoggingImpression(Ad ad) {}
            });
        } else {
            navigateNext();
        }
    }

    /**
     * Captures the view and saves as bitmap
     * @param view View to capture
     */
    private void captureView(View view) {
        // Bitmap.createBitmap throws for a zero width or height, so this relies on the view having
        // been laid out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable background = view.getBackground();
        // The background is drawn first so the view's content lands on top of it; with no
        // background, areas the view leaves empty stay transparent.
        if (background != null) {
            background.draw(canvas);
        } else {
            canvas.drawColor(Color.TRANSPARENT);
        }
        view.draw(canvas);
        // Stored in the shared static field, replacing any earlier selection.
        BitmapUtils.selectedBitmap = bitmap;
    }

    /**
     * Creates inner and outer blur masks from source bitmap
     * @param sourceBitmap Source bitmap
     * @param blurRadius Blur radius in pixels
     * @return Array of [innerMask, outerMask]
     */
    private Bitmap[] createBlurMasks(Bitmap sourceBitmap, int blurRadius) {
        Bitmap blurredBitmap = Bitmap.createBitmap(
                sourceBitmap.getWidth(),
                sourceBitmap.getHeight(),
                sourceBitmap.getConfig()
        );

        // extractAlpha keeps only each pixel's alpha, so the blur works on the image's shape, not
        // its colors.
        Bitmap alphaBitmap = sourceBitmap.extractAlpha();
        Canvas canvas = new Canvas();
        canvas.setBitmap(blurredBitmap);

        // NORMAL blurs both inside and outside the shape's edge; progress 0 never reaches here
        // because onProgressChanged skips it.
        BlurMaskFilter blurFilter = new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL);
        Paint blurPaint = new Paint();
        blurPaint.setAntiAlias(true);
        blurPaint.setMaskFilter(blurFilter);
        canvas.drawBitmap(alphaBitmap, 0.0f, 0.0f, blurPaint);

        // The inner mask pulls the blurred silhouette inward by blurRadius and the outer mask
        // pushes it outward by the same amount.
        Bitmap innerMask = shrinkBitmap(blurredBitmap, blurRadius);
        Bitmap outerMask = expandBitmap(blurredBitmap, blurRadius);

        return new Bitmap[]{innerMask, outerMask};
    }

    /**
     * Shrinks bitmap by blur radius (for inner mask)
     */
    private Bitmap shrinkBitmap(Bitmap sourceBitmap, int blurRadius) {
        Bitmap resultBitmap = Bitmap.createBitmap(
                sourceBitmap.getWidth(),
                sourceBitmap.getHeight(),
                sourceBitmap.getConfig()
        );

        // Example: a 500×400 bitmap with radius 10 is scaled to 480×380. If twice the radius
        // reaches the width or height, the size is zero or negative and createScaledBitmap throws,
        // which applyFeather catches and turns into null.
        Bitmap shrunkBitmap = Bitmap.createScaledBitmap(
                sourceBitmap,
                sourceBitmap.getWidth() - (blurRadius * 2),
                sourceBitmap.getHeight() - (blurRadius * 2),
                true
        );

        Canvas canvas = new Canvas();
        canvas.setBitmap(resultBitmap);
        // Offsetting by blurRadius centers the smaller copy, leaving a blurRadius-wide transparent
        // border on every side, 10 px in the example.
        canvas.drawBitmap(shrunkBitmap, blurRadius, blurRadius, null);

        return resultBitmap;
    }

    /**
     * Expands bitmap by blur radius (for outer mask)
     */
    private Bitmap expandBitmap(Bitmap sourceBitmap, int blurRadius) {
        Bitmap resultBitmap = Bitmap.createBitmap(
                sourceBitmap.getWidth(),
                sourceBitmap.getHeight(),
                sourceBitmap.getConfig()
        );

        // Example: 500×400 with radius 10 becomes 520×420.
        Bitmap expandedBitmap = Bitmap.createScaledBitmap(
                sourceBitmap,
                sourceBitmap.getWidth() + (blurRadius * 2),
                sourceBitmap.getHeight() + (blurRadius * 2),
                true
        );

        Canvas canvas = new Canvas();
        canvas.setBitmap(resultBitmap);
        // Drawing at minus blurRadius centers the enlarged copy, so 10 px fall off each edge and
        // the 500×400 result holds the stretched middle.
        canvas.drawBitmap(expandedBitmap, -blurRadius, -blurRadius, null);

        return resultBitmap;
    }

    /**
     * Applies feather effect to bitmap
     * @param sourceBitmap Source bitmap
     * @param blurRadius Blur radius
     * @return Bitmap with feather effect applied
     */
    private synchronized Bitmap applyFeather(Bitmap sourceBitmap, int blurRadius) {
        // Every failure, out-of-memory errors included, is caught below, so the caller only has to
        // handle a null result.
        try {
            Bitmap featherBitmap = Bitmap.createBitmap(
                    sourceBitmap.getWidth(),
                    sourceBitmap.getHeight(),
                    sourceBitmap.getConfig()
            );

            // Rescaled without filtering to the source's size so that every later draw at (0,0)
            // lines up pixel for pixel.
            maskBitmap = Bitmap.createScaledBitmap(
                    maskBitmap,
                    sourceBitmap.getWidth(),
                    sourceBitmap.getHeight(),
                    false
            );

            Bitmap[] masks = createBlurMasks(sourceBitmap, blurRadius);
            Canvas canvas = new Canvas();
            canvas.setBitmap(featherBitmap);

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // First cut: the outer mask is drawn, then SRC_IN keeps maskBitmap's colors only where
            // the outer mask has alpha, weighted by it.
            canvas.drawBitmap(masks[1], 0.0f, 0.0f, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(maskBitmap, 0.0f, 0.0f, paint);

            Bitmap resultBitmap = Bitmap.createBitmap(
                    sourceBitmap.getWidth(),
                    sourceBitmap.getHeight(),
                    sourceBitmap.getConfig()
            );

            Canvas resultCanvas = new Canvas();
            resultCanvas.setBitmap(resultBitmap);
            Paint resultPaint = new Paint();
            resultPaint.setAntiAlias(true);
            // Second cut with the inner mask, so the result's alpha is the product of both masks'
            // alpha and its colors come from maskBitmap.
            resultCanvas.drawBitmap(masks[0], 0.0f, 0.0f, resultPaint);
            resultPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            resultCanvas.drawBitmap(featherBitmap, 0.0f, 0.0f, resultPaint);

            // The masks are needed only inside this call, so they are recycled before the result
            // is returned.
            masks[0].recycle();
            masks[1].recycle();

            return resultBitmap;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return null;
        }
    }

    /**
     * Applies feather effect asynchronously with progress dialog
     * @param sourceBitmap Source bitmap
     * @param blurRadius Blur radius
     */
    private void applyFeatherAsync(Bitmap sourceBitmap, int blurRadius) {
        // Indeterminate, non-cancelable dialog blocks input while a pass runs; each progress
        // change opens its own dialog and thread.
        ProgressDialog progressDialog = ProgressDialog.show(
                this,
                "",
                getString(R.string.processing_image),
                true
        );
        progressDialog.setCancelable(false);

        // One-element array lets the worker lambda hand its result to the dismiss listener, since
        // lambdas can capture only effectively final locals.
        Bitmap[] resultHolder = new Bitmap[1];
        new Thread(() -> {
            // The feather is computed off the UI thread, one pass at a time, since each pass
            // replaces maskBitmap. The dialog is dismissed on the UI thread, and not once the
            // activity is destroyed, when its window is already gone.
            resultHolder[0] = applyFeather(sourceBitmap, blurRadius);
            runOnUiThread(() -> {
                if (!isDestroyed()) progressDialog.dismiss();
            });
        }).start();

        // Registered after the thread starts, which still works because the dismiss is posted to
        // the UI thread and cannot run before this method returns.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // This runs on the UI thread after the dialog closes, so the worker's result is
                // shown here. A failed pass keeps the image shown and says so.
                if (resultHolder[0] == null) {
                    Toast.makeText(FeatherActivity.this, getString(R.string.generic_error_message), Toast.LENGTH_SHORT).show();
                    return;
                }
                processedBitmap = resultHolder[0];
                mainImageView.setImageBitmap(processedBitmap);
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feather);
        // FLAG_FULLSCREEN hides the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Views, listeners and bitmaps are set up on a fresh start and when the activity is
        // recreated from saved state alike.
        hostActivity = this;
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_img_back).setOnClickListener(this);
        findViewById(R.id.save_layout).setOnClickListener(this);
        findViewById(R.id.save_image_btn).setOnClickListener(this);
        mainImageView = findViewById(R.id.main_img);

        // If originalBitmap is null or a copy fails, the error is only logged; a later pass then
        // returns null and the generic error toast shows.
        try {
            // Mutable ARGB_8888 copies, so this screen does not draw into the shared original.
            maskBitmap = BitmapUtils.originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
            processedBitmap = BitmapUtils.originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Posted to run after the current UI work; any exception from it is swallowed.
        mainImageView.post(() -> {
            try {
                mainImageView.setImageBitmap(BitmapUtils.originalBitmap);
            } catch (Exception ignored) {
            }
        });

        SeekBar seekBar = findViewById(R.id.seek_bar);
        // Set before the listener is attached, so this starting value does not start a feather
        // pass.
        seekBar.setProgress(1);
        seekBar.setOnSeekBarChangeListener(new SeekBarListener());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Only bitmaps this instance owns are recycled. The mask waits for a running feather pass.
        synchronized (this) {
            if (maskBitmap != null) {
                maskBitmap.recycle();
                maskBitmap = null;
            }
        }
        if (previewBitmap != null) {
            previewBitmap.recycle();
            previewBitmap = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result for request code 100 moves on to the next screen, whatever its resultCode;
        // other requests are ignored.
        if (requestCode == 100) {
            navigateNext();
        }
    }

    private void navigateNext() {
        // Each listed mode opens its screen and finishes this one; an editMode matching none of
        // the three cases does nothing.
        switch (MainActivity.editMode) {
            case BLUR_3D:
                startActivity(new Intent(hostActivity, ShapeBlurActivity.class));
                finish();
                break;
            case BLUR_SHAPE:
                startActivity(new Intent(hostActivity, ShapeBwActivity.class));
                finish();
                break;
            case PHOTO_EDIT:
                startActivity(new Intent(hostActivity, ImageEditingActivity.class));
                finish();
                break;
        }
    }

    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
            case R.id.btn_img_back:
                finish();
                break;
            case R.id.save_layout:
            case R.id.save_image_btn:
                // invalidate only schedules a redraw; captureView draws the view synchronously
                // into its own canvas.
                mainImageView.invalidate();
                captureView(mainImageView);
                showAdThenNavigate();
                break;
        }
    }

    /**
     * Progress is used directly as the blur radius in pixels, with 0 meaning no feather.
     */
    class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        SeekBarListener() {
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Every nonzero change, from the user or from code, starts a pass on the original
            // image, so a drag can start several threads; the lock on applyFeather runs them one
            // at a time.
            if (progress != 0) {
                try {
                    applyFeatherAsync(BitmapUtils.originalBitmap, seekBar.getProgress());
                } catch (Exception ignored) {
                }
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
            try {
                // Zero is handled only when the drag ends: the original itself, not a copy,
                // becomes processedBitmap and is shown again.
                if (seekBar.getProgress() == 0) {
                    processedBitmap = BitmapUtils.originalBitmap;
                    mainImageView.setImageBitmap(processedBitmap);
                }
            } catch (Exception ignored) {
            }
        }
    }
}
