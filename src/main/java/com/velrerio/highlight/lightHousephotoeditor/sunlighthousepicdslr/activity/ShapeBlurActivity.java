/*
 * Lets the user put a shape over the selected photo and saves the result. BlurView combines a
 * scaled copy of the photo, a blurred copy of it, an alpha mask taken from a shape bitmap, and an
 * overlay bitmap. onCreate builds the shape strip from locally stored shapes and loads the first
 * overlay and mask, each with limited retries; both then go to showPreviewDelayed, which sizes and
 * places the preview holder after a short wait. The same select listener serves the strip and the
 * grid fragment, which is filled from a server fetch and shown after an interstitial. Saving
 * writes BlurView's result to a new file, then an interstitial runs before the image viewer opens.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.AppController;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.R;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.adapters.ShapeAdapter;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.ads.AdManager;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.fragment.ShapeGridFragment;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.listeners.ShapeSelectListener;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.network.NetworkUtils;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.AdListenerHelper;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.ApiHolder;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.BitmapUtils;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.BlurUtils;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.ConfirmDialogs;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.PermissionHelper;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.ResultCallback;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.StorageUtils;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.ApiInterface;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.RetrofitClient;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.dao.BlurShapeDao;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.ShapeConstants;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.ShapeResponse;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.utils.ScreenUtils;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.views.BlurView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import okhttp3.ResponseBody;

import java.io.File;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Receives the outcome of a save through the ImageSaveListener callbacks; saveShapeImage itself
 * only starts the write and leaves isSaving set on success.
 */
public class ShapeBlurActivity extends AppCompatActivity implements View.OnClickListener,
        AdListenerHelper.ImageSaveListener {

    /**
     * Set to this in onCreate so lambdas and anonymous listener classes can refer to the activity
     * as a context.
     */
    private ShapeBlurActivity activityContext;
    private RecyclerView shapeRecyclerView;
    private ProgressBar progressBar;
    /**
     * Assigned in onCreate before setupShapeList(0) runs and before any ShapeGridFragment is
     * built, since both are handed this reference.
     */
    private ShapeSelectListener shapeSelectListener;
    private RelativeLayout noImageLayout, snackBarLayout, motionLayout;
    private LinearLayout bottomLayout;
    /**
     * Set by a "more shapes" tap. Cleared when the fetch fails or returns no shapes, when the
     * device is offline at ad time, or when the grid is closed. On success it stays true while the
     * grid is open, so repeated taps do nothing.
     */
    private boolean isLoadingShapes;
    /**
     * Read once in onCreate. The width sets the preview scale, and the height is used to centre it
     * vertically.
     */
    private int screenHeight, screenWidth;
    private BlurView blurView;
    /**
     * The latest overlay and alpha mask handed to blurView, replaced on every successful shape
     * pick.
     */
    private Bitmap overlayBitmap, alphaMask;
    /**
     * Written by saveShapeImage and passed to the image viewer as its file path.
     */
    private String savedImagePath;
    private ShapeGridFragment shapeFragment;
    private boolean isSaving;
    /**
     * Only incremented and never reset, so the limit of three attempts applies to the whole life
     * of the activity, separately for overlay and mask.
     */
    private int overlayTries, maskTries;

    /**
     * Asks for storage access, showing the rationale in snackBarLayout. The callback switches
     * MainActivity to photo-edit mode, resets AppController, opens PicsSelectActivity and finishes
     * this activity. Any exception in that sequence is swallowed.
     */
    private void requestStoragePermission() {
        PermissionHelper.requestStoragePermission(activityContext, snackBarLayout, getString(R.string.permission_read_external_storage_rationale),
                () -> {
                    try {
                        MainActivity.editMode = MainActivity.EditMode.PHOTO_EDIT;
                        AppController.getInstance().reset();
                        // CLEAR_TOP removes activities above an existing PicsSelectActivity in the
                        // task instead of stacking a new one on top.
                        startActivity(new Intent(activityContext, PicsSelectActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                        Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        finish();
                    } catch (Exception ignore) {
                    }
                });
    }

    /**
     * Shows the shape grid only after the interstitial errors or is dismissed; the other ad
     * callbacks do nothing. Offline, only a toast is shown, the grid stays closed and a later tap
     * fetches again.
     */
    private void showInterstitialThenFragment() {
        if (NetworkUtils.isNetworkAvailable()) {
            AdManager.showInterstitial(this, new InterstitialAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    showShapeFragment();
                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    showShapeFragment();
                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }
            });
        } else {
            isLoadingShapes = false;
            Toast.makeText(this, getString(R.string.no_internet_message), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Uses the same pattern as showInterstitialThenFragment, but only ad errors or dismissal open
     * the viewer. When offline it opens the viewer at once, so a missing connection never blocks
     * reaching the saved image.
     */
    private void showInterstitialThenOpenImage() {
        if (NetworkUtils.isNetworkAvailable()) {
            AdManager.showInterstitial(this, new InterstitialAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    openImageViewActivity();
                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    openImageViewActivity();
                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }
            });
        } else openImageViewActivity();
    }

    /**
     * Reads the locally stored shapes and sends their ids in the request body under the key
     * "BlurShapes", built with ApiHolder.toJsonObject. The URL includes the package name. Retrofit
     * delivers both callbacks on the main thread, so they can touch views directly. Every failure
     * path clears isLoadingShapes so a later tap can retry.
     */
    private void loadShapesFromServer() {
        Gson gson = new Gson();
        BlurShapeDao shapeDao = new BlurShapeDao();
        ArrayList<ShapeResponse.ShapeItem> shapeArrayList = shapeDao.loadBlurShapes(this);
        ArrayList<Integer> idList = new ArrayList<>();
        for (int i = 0; i < shapeArrayList.size(); i++) {
            idList.add(shapeArrayList.get(i).getShapeId());
        }

        JsonObject jsonObject = ApiHolder.toJsonObject("BlurShapes", idList);
        RetrofitClient.getClient().create(ApiInterface.class)
                .getUrlData("http://api.example/api/public/" + getPackageName() + "/BlurShape", jsonObject)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            if (response.body() != null) {
                                String result = response.body().string();
                                // The body is read as ShapeResponse into ApiHolder.shapeData, and
                                // onShapesLoaded builds the grid from it.
                                ApiHolder.shapeData = gson.fromJson(result, ShapeResponse.class);
                                onShapesLoaded();
                            } else {
                                isLoadingShapes = false;
                                progressBar.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            isLoadingShapes = false;
                            // The inner try keeps a failure while showing the dialog from escaping
                            // the callback.
                            try {
                                progressBar.setVisibility(View.GONE);
                                // Both dialog callbacks are empty, so the dialog only informs the
                                // user and closing it changes nothing.
                                ConfirmDialogs.showNoDataDialog(ShapeBlurActivity.this, "Shapes ", new ResultCallback() {
                                    @Override
                                    public void onSuccess() {
                                    }

                                    @Override
                                    public void onFailure() {
                                    }
                                });
                                e.printStackTrace();
                            } catch (Exception ignore) {
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        isLoadingShapes = false;
                        try {
                            progressBar.setVisibility(View.GONE);
                            ConfirmDialogs.showNoDataDialog(ShapeBlurActivity.this, "Shapes ", new ResultCallback() {
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onFailure() {
                                }
                            });
                            t.printStackTrace();
                        } catch (Exception ignore) {
                        }
                    }
                });
    }

    /**
     * Scales the selected photo to the screen width and makes a blurred copy with BlurUtils.
     * extractAlpha turns the shape into an alpha-only mask. The preview holder is then sized
     * exactly to the scaled photo.
     */
    private void showBlurPreview(Bitmap overlayBitmap, Bitmap shapeBitmap) {
        if (BitmapUtils.selectedBitmap != null) {
            Bitmap scaledPhoto = BitmapUtils.scaleToWidth(BitmapUtils.selectedBitmap, screenWidth);
            Bitmap blurBitmap = BlurUtils.blurBitmap(scaledPhoto, 20);
            motionLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

            int bitmapWidth = scaledPhoto.getWidth();
            int bitmapHeight = scaledPhoto.getHeight();
            alphaMask = shapeBitmap.extractAlpha();
            this.overlayBitmap = overlayBitmap;
            blurView.setImages(scaledPhoto, alphaMask, overlayBitmap, blurBitmap, null);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(bitmapWidth, bitmapHeight);
            motionLayout.setLayoutParams(layoutParams);

            motionLayout.setX(0f);
            // Centres the photo in the space above the bottom bar. For example, with a screen
            // height of 1920, a bar of 300 and a photo of 1200, the top is (1920-300-1200)>>1 =
            // 210. With a photo of 1800 the value is -90, so the fallback gives (1920-300)>>1 =
            // 810.
            float topMargin = (screenHeight - bottomLayout.getHeight() - bitmapHeight) >> 1;
            if (topMargin < 0) {
                topMargin = (screenHeight - bottomLayout.getHeight()) >> 1;
            }
            motionLayout.setY(topMargin);

            // ViewGroup.addView throws if blurView already has a parent, which is the case on
            // every preview after the first. The catch keeps the existing attachment, and
            // setImages has already updated the view's contents.
            try {
                motionLayout.addView(blurView);
            } catch (Exception ignore) {
            }
            progressBar.setVisibility(View.GONE);
        } else {
            // With no selected photo, the no-image panel appears instead; tapping it calls
            // requestStoragePermission.
            noImageLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing if StorageUtils cannot create the target file.
     */
    private void saveShapeImage() {
        File file = StorageUtils.createImageFile(this);
        if (file != null) {
            try {
                // isSaving blocks repeated saves. It is cleared on a null result, on an exception,
                // on a failed write, or 2 s after the image view opens.
                if (!isSaving) {
                    isSaving = true;
                    Bitmap resultBitmap = blurView.getResultBitmap();
                    progressBar.setVisibility(View.VISIBLE);

                    if (resultBitmap != null) {
                        BitmapUtils.saveBitmap(this, file, resultBitmap, false, false);
                    } else {
                        progressBar.setVisibility(View.GONE);
                        isSaving = false;
                    }
                    // The path is recorded after the write is started, before the save callback
                    // opens the viewer with it.
                    savedImagePath = file.getAbsolutePath();
                }
                // Runs on every save tap, including one that isSaving blocked, and deletes the
                // "bichooser" folder under external storage.
                BitmapUtils.deleteDirectory(new File(Environment.getExternalStorageDirectory().toString() + "/bichooser"));
            } catch (Exception e) {
                progressBar.setVisibility(View.GONE);
                isSaving = false;
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the bottom bar first. The 500 ms wait lets a layout pass run, so the bottomLayout
     * height used in the centring reflects the now-visible bar. Handler() binds to the calling
     * thread's looper, which is the main thread here.
     */
    private void showPreviewDelayed(Bitmap overlayBitmap, Bitmap shapeBitmap) {
        bottomLayout.setVisibility(View.VISIBLE);
        new Handler().postDelayed(()-> showBlurPreview(overlayBitmap, shapeBitmap), 500);
    }

    /**
     * Reloads the local shapes and builds a fresh adapter on each call. ShapeConstants supplies
     * the preview, overlay and mask lists, and index 0 of the overlay and mask lists is the shape
     * loaded at start.
     */
    private void setupShapeList(int position) {
        BlurShapeDao shapeDao = new BlurShapeDao();
        ArrayList<ShapeResponse.ShapeItem> shapeArrayList = shapeDao.loadBlurShapes(this);
        ShapeAdapter shapeAdapter = new ShapeAdapter(this, R.drawable.shape_blur_stroke_visible, 0,
                shapeArrayList, ShapeConstants.previewList, ShapeConstants.overlayList, ShapeConstants.maskList, shapeSelectListener);
        shapeRecyclerView.setAdapter(shapeAdapter);
        // position is passed to scrollToPosition so the rebuilt list matches the selected shape.
        shapeRecyclerView.scrollToPosition(position);
    }

    /**
     * Adds the grid fragment to the source_fragment container. It is called from the ad callbacks
     * and from onActivityResult, and relies on onShapesLoaded having built shapeFragment.
     */
    private void showShapeFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.source_fragment, shapeFragment);
        transaction.commit();
    }

    // Tries the first overlay bitmap up to 3 times; then the progress bar is hidden and the shape
    // list stays for another pick
    private void loadFirstOverlay() {
        // The pre-increment lets attempts 1 to 3 proceed and stops on the fourth. Each retry is an
        // immediate recursive call with no delay.
        if (++overlayTries > 3) {
            progressBar.setVisibility(View.GONE);
            return;
        }
        try {
            progressBar.setVisibility(View.VISIBLE);
            Bitmap overlayBitmap = null;
            try {
                // OutOfMemoryError is caught separately because it is not an Exception. Either
                // failure leaves overlayBitmap null and triggers a retry.
                overlayBitmap = ImageLoader.getInstance().loadImageSync(ShapeConstants.overlayList.get(0));
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // ImageLoader.loadImageSync blocks the calling thread, which here is the main thread
            // during onCreate.
            if (overlayBitmap != null) {
                loadFirstMask(overlayBitmap);
            } else {
                loadFirstOverlay();
            }
        } catch (Exception e) {
            loadFirstOverlay();
        }
    }

    // Tries the first mask bitmap up to 3 times, in the same way
    private void loadFirstMask(Bitmap overlayBitmap) {
        // Uses its own counter, so once the overlay loads the mask still gets three attempts.
        if (++maskTries > 3) {
            progressBar.setVisibility(View.GONE);
            return;
        }
        try {
            Bitmap shapeBitmap = null;
            try {
                shapeBitmap = ImageLoader.getInstance().loadImageSync(ShapeConstants.maskList.get(0));
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (shapeBitmap != null) {
                // Only a successful mask load leads to a preview; running out of tries leaves only
                // the strip.
                showPreviewDelayed(overlayBitmap, shapeBitmap);
            } else {
                loadFirstMask(overlayBitmap);
            }
        } catch (Exception e) {
            loadFirstMask(overlayBitmap);
        }
    }

    /**
     * Passes the saved path, a colour resource id and fixed flag values to the viewer. isSaving is
     * cleared 2000 ms after the viewer starts rather than at once, so a second save cannot begin
     * during that window.
     */
    private void openImageViewActivity() {
        Intent intent = new Intent(getApplicationContext(), ImageViewActivity.class);
        intent.putExtra("fromFrames", true);
        intent.putExtra("imgFilePath", savedImagePath);
        intent.putExtra("shareColor", R.color.color_theme_3d_shape);
        intent.putExtra("orientation", 1);
        startActivity(intent);
        new Handler().postDelayed(()-> isSaving = false,2000);
    }

    /**
     * Builds the grid only when the fetched data has a non-empty shape list, then shows an
     * interstitial before the grid. A null or empty result is treated the same way as a failed
     * fetch.
     */
    private void onShapesLoaded() {
        if (ApiHolder.shapeData != null && ApiHolder.shapeData.getShapes() != null
                && ApiHolder.shapeData.getShapes().size() != 0) {
            // The grid gets the same select listener as the strip, so picking from either path
            // goes through the same code.
            shapeFragment = new ShapeGridFragment(shapeSelectListener, false, 0, ApiHolder.shapeData.getShapes(), false);
            progressBar.setVisibility(View.GONE);
            showInterstitialThenFragment();
        } else {
            isLoadingShapes = false;
            try {
                progressBar.setVisibility(View.GONE);
                ConfirmDialogs.showNoDataDialog(this, "Shapes ", new ResultCallback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFailure() {
                    }
                });
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Posts to the UI thread, so it works whichever thread the save reports from. The share and
     * wallpaper flags are ignored, and isSaving is left for openImageViewActivity to clear.
     */
    @Override
    public void onImageSaved(boolean isShareAction, boolean isSetWallAction) {
        runOnUiThread(()-> {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(activityContext, getResources().getString(R.string.save_image), Toast.LENGTH_SHORT).show();
            showInterstitialThenOpenImage();
        });
    }

    /**
     * Clears isSaving at once so the user can tap save again.
     */
    @Override
    public void onImageSaveFailed() {
        progressBar.setVisibility(View.GONE);
        isSaving = false;
        Toast.makeText(activityContext, getString(R.string.generic_error_message), Toast.LENGTH_SHORT).show();
    }

    /**
     * Any result with request code 100 reopens the shape grid, whatever the result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 100) {
            showShapeFragment();
        }
    }

    /**
     * The first back press closes an open grid and allows a new fetch. Otherwise it asks for
     * confirmation, and only the onFailure path of the dialog callback finishes the activity.
     * super.onBackPressed is never called.
     */
    @Override
    public void onBackPressed() {
        if (shapeFragment != null && shapeFragment.isVisible()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(shapeFragment);
            transaction.commit();
            isLoadingShapes = false;
        } else {
            try {
                ConfirmDialogs.showConfirmDialog(activityContext, "Do You Wants to Quite Current Page Editor?"
                        , new ResultCallback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onFailure() {
                                System.gc();
                                finish();
                            }
                        });
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * The three "more shapes" views share one case. They fetch only when online and when no fetch
     * or open grid is already pending.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.moreShapeImageView:
            case R.id.moreShapeTextView:
            case R.id.moreShapeView: {
                if (NetworkUtils.isNetworkAvailable()) {
                    if (!isLoadingShapes) {
                        isLoadingShapes = true;
                        progressBar.setVisibility(View.VISIBLE);
                        loadShapesFromServer();
                    }
                } else {
                    Toast.makeText(activityContext, getString(R.string.no_internet_message), Toast.LENGTH_LONG).show();
                }
            }
            break;
            case R.id.relNoImage:
                requestStoragePermission();
                break;
            case R.id.imgSave:
                saveShapeImage();
                break;
        }
    }

    /**
     * Sets fullscreen flags and reads the screen size before any preview code, which depends on
     * both values.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_shape);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        screenWidth = ScreenUtils.getScreenWidth(this);
        screenHeight = ScreenUtils.getScreenHeight(this);

        activityContext = this;

        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        ImageButton saveImage = findViewById(R.id.imgSave);
        saveImage.setOnClickListener(this);

        // getColor(int, Theme) exists only from API 23, so older devices use the single-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            saveImage.setBackgroundColor(getResources().getColor(R.color.color_theme_3d_shape, null));
        } else {
            saveImage.setBackgroundColor(getResources().getColor(R.color.color_theme_3d_shape));
        }

        snackBarLayout = findViewById(R.id.relSnackBar);
        TextView snackBarText = findViewById(R.id.txtConnection);
        snackBarText.setText(getResources().getText(R.string.enable_connection));
        // The connection text starts hidden.
        snackBarText.setVisibility(View.GONE);

        noImageLayout = findViewById(R.id.relNoImage);
        noImageLayout.setVisibility(View.GONE);
        noImageLayout.setOnClickListener(this);

        motionLayout = findViewById(R.id.viewMotion);
        bottomLayout = findViewById(R.id.bottomView);

        // Created in code and attached to motionLayout the first time showBlurPreview runs.
        blurView = new BlurView(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false);
        shapeRecyclerView = findViewById(R.id.recyclerViewShape);
        shapeRecyclerView.setLayoutManager(layoutManager);

        // Any failure while adding the item decoration is swallowed, so the list still works
        // without it.
        try {
            d.f.a.e.a decoration = new d.f.a.e.a();
            decoration.e(5);
            shapeRecyclerView.addItemDecoration(decoration);
        } catch (Exception ignored) {
        }

        // Both bitmaps must load before blurView takes the new shape and the preview is
        // rebuilt; otherwise the progress bar is hidden. The grid is closed in either case.
        shapeSelectListener = (pos, overlayPath, shapePath, openFragment) -> {
            // Receives the picked position, the overlay and shape paths, and a flag that decides
            // whether the strip is rebuilt.
            progressBar.setVisibility(View.VISIBLE);
            Bitmap overlayBitmap = null, shapeBitmap = null;

            // Each load is synchronous on the calling thread. OutOfMemoryError is caught
            // separately because it is not an Exception, and a failure leaves that bitmap null.
            try {
                overlayBitmap = ImageLoader.getInstance().loadImageSync(overlayPath);
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                shapeBitmap = ImageLoader.getInstance().loadImageSync(shapePath);
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // updateShape changes the current preview at once, before the delayed rebuild below
            // replaces it.
            if (overlayBitmap != null && shapeBitmap != null) {
                alphaMask = shapeBitmap.extractAlpha();
                this.overlayBitmap = overlayBitmap;
                blurView.updateShape(alphaMask, overlayBitmap);
                blurView.invalidate();
            }

            // Closing the grid also clears isLoadingShapes so another fetch can start.
            if (shapeFragment != null && shapeFragment.isVisible()) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.remove(shapeFragment);
                transaction.commit();
                isLoadingShapes = false;
            }
            // The delayed rebuild rescales and reblurs the selected photo and passes the new mask
            // and overlay to setImages.
            if (overlayBitmap != null && shapeBitmap != null) showPreviewDelayed(overlayBitmap, shapeBitmap);
            else progressBar.setVisibility(View.GONE);
            // The strip is rebuilt and scrolled to the picked item only when openFragment is true.
            if (openFragment) setupShapeList(pos);
        };

        findViewById(R.id.moreShapeImageView).setOnClickListener(this);
        findViewById(R.id.moreShapeTextView).setOnClickListener(this);
        findViewById(R.id.moreShapeView).setOnClickListener(this);

        // Runs after shapeSelectListener is assigned, because the adapter receives it.
        setupShapeList(0);

        // Blocks onCreate until the first overlay and mask have loaded or their retries have run
        // out.
        loadFirstOverlay();
    }

    /**
     * Adds nothing to the base onStart step.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

}
