/*
 * Lets the user browse effect categories and then effects, preview a filtered copy of the current
 * photo, set the filter's intensity, and save the composed photo to a file before showing it in
 * ImageViewActivity. onCreate wires the views, the intensity seek bar, a touch strip and two
 * selection callbacks, and loads the bitmap from BitmapUtils.currentBitmap into two GL views.
 * Picking category 0 clears the filter, while any other category opens its effect list. An effect
 * pick goes to applyEffect, sometimes after an ad, and applyEffect renders on imageGlView and
 * copies the result into previewView. Save runs onClick, then saveImage, then saveBitmapToFile,
 * and the ImageSaveListener callbacks finish the flow. Selection state is shared through static
 * fields of EffectAdapter, EffectAdapter2, EffectFragment and AdManager.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.R;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.adapters.EffectAdapter;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.adapters.EffectAdapter2;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.ads.AdManager;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.listeners.EffectCallbacks;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.utils.ScreenUtils;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.fragment.EffectFragment;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.network.NetworkUtils;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.ShapeConstants;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.AdListenerHelper;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.ApiHolder;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.BitmapUtils;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.ConfirmDialogs;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.FilterConfigs;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.ResultCallback;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.StorageUtils;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.views.CustomRelativeLayout;

import java.io.File;

import org.wysaid.view.ImageGLSurfaceView;

/**
 * Acts as its own click listener for the save button and as the listener that receives save
 * results.
 */
public class PhotoSaveActivity extends AppCompatActivity implements View.OnClickListener, AdListenerHelper.ImageSaveListener {
    /**
     * Switches between 0 and 1 on each ad turn. At 0 an interstitial is requested and the flag
     * becomes 1, and at 1 a full-screen ad activity is started and the flag returns to 0.
     */
    int pendingAdFlag = 0;
    private Bitmap currentBitmap;
    private ProgressBar progressBar;
    /**
     * categoryIndex is the picked row in the category list and effectIndex the picked row in that
     * category's effect list; showEffectList resets both to 0 when either one is 0.
     */
    private int categoryIndex, effectIndex;
    /**
     * Self reference used as the Context for dialogs, toasts and ad activity launches made inside
     * callbacks.
     */
    private PhotoSaveActivity activity;
    private SeekBar opacitySeekBar;
    private EffectCallbacks.SelectionListener onEffectSelected;
    private EffectCallbacks.SelectionListener onSubEffectSelected;
    private CustomRelativeLayout photoView;
    private LinearLayoutManager effectLayoutManager;
    private LinearLayoutManager subEffectLayoutManager;
    private ImageView previewView;
    private LinearLayout adjustLayout;
    private int screenHeight;
    private ProgressDialog saveDialog;
    /**
     * effectGlView is handed to both adapters, and imageGlView renders the full-size preview whose
     * result is copied into previewView.
     */
    private ImageGLSurfaceView effectGlView, imageGlView;
    private RecyclerView effectRecyclerView, subEffectRecyclerView;
    private LinearLayout effectLayout, subEffectLayout;
    /**
     * Effect position held while a full-screen ad activity is open; onActivityResult applies it
     * when that activity returns.
     */
    private int pendingPosition;
    private boolean isSaving;
    private int opacityValue = 250;
    /**
     * imagePath starts as the "imgFilePath" extra and is replaced by the saved file's path.
     * currentFilterConfig is the filter string last given to imageGlView and is set to empty when
     * position 0 is picked.
     */
    private String imagePath = "", currentFilterConfig = "";

    /**
     * Turns a seek value into a filter intensity by dividing by 100, so 125 gives 1.25 and 250
     * gives 2.5, with 0 first raised to 1. The current config is applied again before the
     * intensity, then the rendered bitmap replaces the preview. imageGlView stays at alpha 0
     * throughout, so the result reaches the screen only through previewView.
     */
    private void applyOpacity(int value) {
        if (value == 0) {
            value = 1;
        }

        float intensity = value / 100.0f;

        this.opacityValue = value;
        this.imageGlView.setAlpha(0.0f);

        // Posted to imageGlView's own queue so the filter calls run after any work already queued
        // on that view.
        this.imageGlView.post(() -> {
            try {
                this.imageGlView.setAlpha(0.0f);
                this.imageGlView.setFilterWithConfig(this.currentFilterConfig);

                // Seek and touch values here are at least 1, so for them this check always passes.
                if (intensity != 0.0f) {
                    this.imageGlView.setFilterIntensity(intensity);
                }

                this.imageGlView.getResultBitmap(bitmap -> {
                    this.imageGlView.setAlpha(0.0f);
                    // The bitmap callback hops to the UI thread before touching previewView and
                    // progressBar.
                    this.runOnUiThread(() -> {
                        this.imageGlView.setAlpha(0.0f);
                        this.previewView.setImageBitmap(bitmap);
                        this.progressBar.setVisibility(View.GONE);
                    });
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

    }


    /**
     * These adapter selections are static and last as long as the process does, so they are
     * cleared before the activity finishes and a later editor starts with nothing selected.
     */
    private void resetFilterState() {
        EffectAdapter.selectedView = null;
        EffectAdapter.selectedViewId = 0;
        EffectAdapter.selectedCategory = 0;
        EffectAdapter2.selectedView = null;
    }

    /**
     * Dismisses the saving dialog first. When online, the viewer opens after the interstitial is
     * dismissed or fails; the other ad events do nothing. When offline, the viewer opens at once.
     */
    private void showAdThenOpenImage() {
        try {
            if (saveDialog != null) {
                saveDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (NetworkUtils.isNetworkAvailable()) {
            AdManager.showInterstitialWithPriority(this, new InterstitialAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    openImageViewer();
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    openImageViewer();
                }

                @Override
                public void onAdLoaded(Ad ad) {
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });
        } else {
            openImageViewer();
        }
    }

    /**
     * When StorageUtils returns no file, nothing is written and the dialog and progress bar are
     * cleared.
     */
    private void saveImage() {
        adjustLayout.setVisibility(View.GONE);
        File file = StorageUtils.createImageFile(this);
        if (file != null) {
            // isSaving blocks a second save while one is running. It is cleared after a save
            // exception or a failed write, or two seconds after the viewer opens.
            if (!isSaving) {
                isSaving = true;
                this.saveBitmapToFile(file);
            }
        } else {
            try {
                if (saveDialog != null) {
                    saveDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Writes photoView's content after BitmapUtils.prepareForSave, and also stores it in the
     * static BitmapUtils.currentBitmap. imagePath takes the new file's path only when saveBitmap
     * does not throw, so openImageViewer passes the saved file. The outcome of the write is
     * reported through onImageSaved or onImageSaveFailed.
     */
    private void saveBitmapToFile(File file) {
        Bitmap bitmap = BitmapUtils.prepareForSave(this.photoView.getContent());
        BitmapUtils.currentBitmap = bitmap;
        try {
            BitmapUtils.saveBitmap(this, file, bitmap, false, false);
        } catch (Exception e) {
            progressBar.setVisibility(View.GONE);
            if (saveDialog != null) {
                saveDialog.dismiss();
            }
            this.isSaving = false;
            e.printStackTrace();
            return;
        }
        imagePath = file.getAbsolutePath();
        // Removes a "bichooser" folder in external storage once the write call has returned.
        BitmapUtils.deleteDirectory(new File(Environment.getExternalStorageDirectory().toString() + "/bichooser"));
    }

    /**
     * Rebuilds the category list each time it is shown. If only one index is 0, say category 2
     * with effect 0, both indexes and EffectFragment.savedCategory are set to 0.
     */
    private void showEffectList() {
        if (categoryIndex == 0 || effectIndex == 0) {
            EffectFragment.savedCategory = effectIndex = categoryIndex = 0;
        }
        effectLayout.setVisibility(View.VISIBLE);
        EffectAdapter2 categoryAdapter = new EffectAdapter2(this, effectGlView, onEffectSelected);
        effectRecyclerView.setAdapter(categoryAdapter);
    }

    /**
     * Swaps the category strip for the effect strip of categoryIndex, so categoryIndex must be set
     * before this call.
     */
    private void showSubEffectList() {
        effectLayout.setVisibility(View.GONE);
        subEffectLayout.setVisibility(View.VISIBLE);
        EffectAdapter adapter = new EffectAdapter(this, categoryIndex, effectGlView, onSubEffectSelected);
        subEffectRecyclerView.setAdapter(adapter);
    }

    /**
     * Passes the saved path and display flags to ImageViewActivity. The Handler uses the calling
     * thread's looper to clear isSaving.
     */
    private void openImageViewer() {
        Intent intent = new Intent(this.getApplicationContext(), ImageViewActivity.class);
        intent.putExtra("fromFrames", true);
        intent.putExtra("imgFilePath", imagePath);
        intent.putExtra("shareColor", R.color.color_theme_photo_editor);
        intent.putExtra("orientation", 0);
        intent.putExtra("fromPhotoFrames", true);
        this.startActivity(intent);
        new Handler().postDelayed(() -> this.isSaving = false, 2000L);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes apply pendingPosition, and the result code and data are not read. The
        // ad activities started in this class use code 100.
        switch (requestCode) {
            case 100:
                applyEffect(pendingPosition);
                break;
            case 206:
                applyEffect(pendingPosition);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // From the effect strip, Back returns to the category strip. Otherwise it asks for
        // confirmation, and an exception from the dialog is swallowed.
        if (subEffectLayout.getVisibility() == View.VISIBLE) {
            subEffectLayout.setVisibility(View.GONE);
            adjustLayout.setVisibility(View.GONE);
            showEffectList();
        } else {
            try {
                // Leaving the editor happens in onFailure, which requests garbage collection,
                // clears the adapter statics and finishes. onSuccess keeps the user on this
                // screen.
                ConfirmDialogs.showConfirmDialog(activity, "Do You Wants to Quite Current Page Editor?", new ResultCallback() {
                    @Override
                    public void onFailure() {
                        System.gc();
                        resetFilterState();
                        finish();
                    }

                    @Override
                    public void onSuccess() {
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The dialog is shown before saveImage runs, and the save steps that fail dismiss it.
        if (v.getId() == R.id.imgSave) {
            // While a save is still running (isSaving), saveImage starts none, so no dialog is shown.
            if (saveDialog != null && !isSaving) {
                saveDialog.show();
            }
            saveImage();
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_save);
        // Hides the status bar for this window.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.screenHeight = ScreenUtils.getScreenHeight(this);
        try {
            Bundle extras = this.getIntent().getExtras();
            if (extras != null) {
                // Only whether this path is empty is checked later. The bitmap shown comes from
                // BitmapUtils.currentBitmap, not from the file.
                this.imagePath = extras.getString("imgFilePath");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.activity = this;
        this.adjustLayout = findViewById(R.id.layAdjustOpacity);
        this.photoView = findViewById(R.id.photoView);
        this.effectRecyclerView = findViewById(R.id.recyclerViewEffect);
        this.subEffectRecyclerView = findViewById(R.id.recyclerViewEffectSub);
        this.imageGlView = findViewById(R.id.imageGlSurfaceView);
        this.effectGlView = findViewById(R.id.imageGlSurfaceViewEffect);
        this.previewView = findViewById(R.id.myTouchView1);
        this.progressBar = findViewById(R.id.progressBar);
        this.effectLayout = findViewById(R.id.layoutEffect);
        this.subEffectLayout = findViewById(R.id.layoutEffectSub);
        this.opacitySeekBar = findViewById(R.id.adjustOpacity);
        // The range is 0 to 250 and starts at 125, which applyOpacity turns into an intensity of
        // 1.25.
        this.opacitySeekBar.setMax(250);
        this.opacitySeekBar.setProgress(125);
        this.opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The filter is rendered only when the drag ends, not on every progress change.
                applyOpacity(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });
        // Maps the touch's vertical position on the strip to seek progress: progress = y /
        // screenHeight * 250. For example, y 540 on a 1080 pixel screen gives 125, and 0 is raised
        // to 1.
        this.findViewById(R.id.relSnackBar).setOnTouchListener((touchedView, motionEvent) -> {
            int progress = (int) (motionEvent.getY() / this.screenHeight * this.opacitySeekBar.getMax());
            if (progress == 0) {
                progress = 1;
            }
            this.opacitySeekBar.setProgress(progress);
            int action = motionEvent.getAction();
            // The masked action's bits are a subset of the raw action, so the AND equals the
            // masked action and the intensity is applied only when the finger lifts.
            if ((action & motionEvent.getActionMasked()) == MotionEvent.ACTION_UP) {
                applyOpacity(progress);
            }
            return true;
        });
        // Not cancelable, so the user cannot dismiss it while a save runs; the save steps that
        // fail dismiss it, and so does showAdThenOpenImage.
        this.saveDialog = new ProgressDialog(this);
        this.saveDialog.setCancelable(false);
        this.saveDialog.setMessage("Saving Image ...");
        // Scrolls the category strip one item past its edge when the pick is near that edge. With
        // last visible 6, picking 6 scrolls to 7; with first visible 2, picking 2 scrolls to 1.
        // Position 0 clears all selection and renders with no filter, and that result becomes
        // currentBitmap. Any other position opens the effect strip.
        this.onEffectSelected = selectedPosition -> {
            if (this.effectRecyclerView.getLayoutManager() != null) {
                if (selectedPosition > this.effectLayoutManager.findLastVisibleItemPosition() - 1) {
                    this.effectRecyclerView.getLayoutManager().scrollToPosition(this.effectLayoutManager.findLastVisibleItemPosition() + 1);
                } else if (selectedPosition < this.effectLayoutManager.findFirstVisibleItemPosition() + 1) {
                    this.effectRecyclerView.getLayoutManager().scrollToPosition(this.effectLayoutManager.findFirstVisibleItemPosition() - 1);
                }
            }
            this.categoryIndex = selectedPosition;
            if (selectedPosition == 0) {
                EffectFragment.savedCategory = this.effectIndex = this.categoryIndex = 0;
                EffectAdapter2.selectedView = null;
                EffectAdapter.selectedView = null;
                this.currentFilterConfig = "";
                this.imageGlView.post(() -> {
                    try {
                        this.imageGlView.setFilterWithConfig(this.currentFilterConfig);
                        this.imageGlView.getResultBitmap(bmp -> this.runOnUiThread(() -> {
                            this.currentFilterConfig = "";
                            this.currentBitmap = bmp;
                            this.previewView.setImageBitmap(bmp);
                            this.progressBar.setVisibility(View.GONE);
                        }));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            } else {
                this.showSubEffectList();
            }
        };
        // Offline, the effect is always applied at once. Online, the AdManager counter decides
        // whether this pick is an ad turn.
        this.onSubEffectSelected = position -> {
            if (NetworkUtils.isNetworkAvailable()) {
                // On every fourth pick an ad is shown before the effect is applied
                if (AdManager.effectClickCount == 3) {
                    // With ApiHolder.houseAdBanners null, the ad turn is skipped and the effect is
                    // applied at once.
                    if (ApiHolder.houseAdBanners == null) {
                        applyEffect(position);
                    } else {
                        pendingPosition = position;
                        // Ad turns alternate between a full-screen ad activity and an
                        // interstitial, each chosen by pendingAdFlag.
                        if (pendingAdFlag == 1) {
                            pendingAdFlag = 0;
                            if (AdManager.fullScreenAdType == 1) {
                                activity.startActivityForResult(new Intent(activity, FullScreenAdBasic.class).putExtra("resultCode", 100), 100);
                            } else if (AdManager.fullScreenAdType == 2) {
                                activity.startActivityForResult(new Intent(activity, FullScreenAdGradient.class).putExtra("resultCode", 100), 100);
                            } else if (AdManager.fullScreenAdType == 3) {
                                // fullScreenAdType runs 1, 2, 3 over full-screen turns. After
                                // type 3 it is zeroed here, and the increment below brings it back to 1.
                                AdManager.fullScreenAdType = 0;
                                activity.startActivityForResult(new Intent(activity, FullScreenAdRoundRect.class).putExtra("resultCode", 100), 100);
                            }
                            AdManager.fullScreenAdType++;
                        } else {
                            // applyEffect is not called here; the position is handed to
                            // EffectClickListener instead.
                            pendingAdFlag = 1;
                            AdManager.showInterstitialWithPriority(this,
                                    new EffectClickListener(this, position));
                        }
                    }
                } else {
                    applyEffect(position);
                }
                // The counter runs 0, 1, 2, 3 and then wraps to 0. Picks at 0, 1 and 2 apply the
                // effect directly, and the pick at 3 is the ad turn.
                AdManager.effectClickCount++;
                if (AdManager.effectClickCount > 3) {
                    AdManager.effectClickCount = 0;
                }
            } else {
                applyEffect(position);
            }
        };
        // Hidden until an effect render starts.
        this.progressBar.setVisibility(View.GONE);
        // The GL views are set up only when an image path was passed in.
        if (imagePath.length() != 0) {
            currentBitmap = BitmapUtils.currentBitmap;
            previewView.setImageBitmap(currentBitmap);
            previewView.setScaleX(1.0f);
            previewView.setScaleY(1.0f);
            previewView.invalidate();
            this.imageGlView.setDisplayMode(ImageGLSurfaceView.DisplayMode.DISPLAY_ASPECT_FIT);
            this.effectGlView.setDisplayMode(ImageGLSurfaceView.DisplayMode.DISPLAY_ASPECT_FIT);
            // Runs once imageGlView's surface exists. It loads the full bitmap with the first
            // config and keeps the view transparent by setting alpha on the UI thread, and errors
            // are swallowed.
            this.imageGlView.setSurfaceCreatedCallback(() -> {
                try {
                    runOnUiThread(() -> imageGlView.setAlpha(0.0f));
                    imageGlView.setImageBitmap(currentBitmap);
                    imageGlView.setFilterWithConfig(FilterConfigs.configs[0]);
                } catch (Exception e) {
                }
            });
            // effectGlView gets a copy made with BitmapUtils.scaleDown at 320. The category strip
            // first appears here, after this surface is created.
            this.effectGlView.setSurfaceCreatedCallback(() -> runOnUiThread(() -> {
                try {
                    effectGlView.setImageBitmap(BitmapUtils.scaleDown(currentBitmap, 320));
                    effectGlView.setFilterWithConfig(FilterConfigs.configs[0]);
                    effectGlView.setAlpha(0.0f);
                    showEffectList();
                } catch (Exception e) {
                }
            }));
        }
        // Kept in fields because the scroll logic in the selection callbacks and in applyEffect
        // reads their first and last visible positions.
        effectLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        subEffectLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        this.effectRecyclerView.setLayoutManager(effectLayoutManager);
        this.subEffectRecyclerView.setLayoutManager(subEffectLayoutManager);
        this.adjustLayout.setVisibility(View.GONE);
        this.findViewById(R.id.imgSave).setOnClickListener(this);
    }

    /**
     * Shows the progress bar, scrolls the effect strip with the same edge rule as the categories,
     * and records the pick. Position 0 clears the filter and parks EffectAdapter2's selected view
     * in lastView. Any other position shows the intensity panel, resets the seek bar to 125,
     * restores that view and looks up the config. The render then runs on imageGlView's queue, and
     * only the config is applied, not an intensity.
     */
    final void applyEffect(int effectPosition) {
        progressBar.setVisibility(View.VISIBLE);
        if (this.subEffectRecyclerView.getLayoutManager() != null) {
            if (effectPosition > this.subEffectLayoutManager.findLastVisibleItemPosition() - 1) {
                this.subEffectRecyclerView.getLayoutManager().scrollToPosition(this.subEffectLayoutManager.findLastVisibleItemPosition() + 1);
            } else if (effectPosition < this.subEffectLayoutManager.findFirstVisibleItemPosition() + 1) {
                this.subEffectRecyclerView.getLayoutManager().scrollToPosition(this.subEffectLayoutManager.findFirstVisibleItemPosition() - 1);
            }
        }
        EffectFragment.savedCategory = this.categoryIndex;
        this.effectIndex = effectPosition;
        if (effectPosition == 0) {
            this.currentFilterConfig = "";
            this.adjustLayout.setVisibility(View.GONE);
            EffectAdapter2.lastView = EffectAdapter2.selectedView;
            EffectAdapter2.selectedView = null;
            EffectAdapter.selectedView = null;
        } else {
            this.adjustLayout.setVisibility(View.VISIBLE);
            this.opacityValue = 125;
            this.opacitySeekBar.setProgress(125);
            if (EffectAdapter2.lastView != null) {
                EffectAdapter2.selectedView = EffectAdapter2.lastView;
            } else {
                EffectAdapter2.lastView = null;
            }
            // This is a two-level lookup. The category's row in ShapeConstants.filterGroups maps
            // the position to an index in FilterConfigs.configs, and both must be in range.
            this.currentFilterConfig = FilterConfigs.configs[ShapeConstants.filterGroups.get(this.categoryIndex).get(effectPosition)];
        }
        this.imageGlView.post(() -> {
            try {
                imageGlView.setFilterWithConfig(currentFilterConfig);
                imageGlView.getResultBitmap(bitmap -> runOnUiThread(() -> {
                    previewView.setImageBitmap(bitmap);
                    // Only the unfiltered render replaces currentBitmap, so a filter is never
                    // applied on top of another filter.
                    if (effectPosition == 0) {
                        currentBitmap = bitmap;
                    }
                    progressBar.setVisibility(View.GONE);
                }));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onImageSaved(boolean success, boolean showAd) {
        runOnUiThread(() -> {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(activity, getResources().getString(R.string.save_image), Toast.LENGTH_SHORT).show();
            showAdThenOpenImage();
        });
    }

    @Override
    public void onImageSaveFailed() {
        if (saveDialog != null) {
            saveDialog.dismiss();
        }
        this.isSaving = false;
        Toast.makeText(activity, getString(R.string.generic_error_message), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
