/*
 * Lets the user lay a shape over the photo held in BitmapUtils.selectedBitmap, save the result and
 * open it in ImageViewActivity. A BlurView combines the photo with the alpha channel of a mask
 * image, a black-and-white shape image and a paint with saturation zero. On create, a horizontal
 * RecyclerView is filled with shapes stored through BwShapeDao, and the first shape's two images
 * are loaded with up to three tries each. A pick from the list, or from a ShapeGridFragment filled
 * by a network request, goes through the single shared shapeListener, which loads both images and
 * applies the overlay after 500 ms. isLoading blocks a second fetch while one is pending or the
 * grid is open, and isSaving blocks repeated saves.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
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
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.ads.AdManager;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.adapters.ShapeAdapter;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.fragment.ShapeGridFragment;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.listeners.ShapeSelectListener;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.network.NetworkUtils;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.ApiHolder;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.BitmapUtils;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.ConfirmDialogs;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.AdListenerHelper;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.PermissionHelper;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.ResultCallback;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.StorageUtils;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.ApiInterface;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.RetrofitClient;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.dao.BwShapeDao;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.ShapeConstants;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.ShapeResponse;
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

public class ShapeBwActivity extends AppCompatActivity implements View.OnClickListener, AdListenerHelper.ImageSaveListener {

    /*Views*/
    private ProgressBar progressBar;
    private RelativeLayout snackBarLayout;
    private RelativeLayout motionView, noImageView;
    private RecyclerView recyclerView;
    private LinearLayout bottomView;

    /*Variables*/
    private String imagePath;
    private ShapeBwActivity activity;
    /**
     * isLoading is set when a fetch starts and cleared when the fetch fails, when it returns no
     * shapes, or when the grid fragment is removed by a pick or by back. isSaving is set when a
     * save starts and cleared on failure, on a null result bitmap, or 2 s after the viewer is
     * launched.
     */
    private boolean isLoading, isSaving;
    private ShapeGridFragment sourceFragment;
    private BlurView shapeOverlay;
    private ShapeSelectListener shapeListener;
    private Paint paint;
    /**
     * alphaBitmap and previewBitmap are replaced on every successful selection, both by the
     * listener and by applyShapeOverlay.
     */
    private Bitmap previewBitmap, alphaBitmap;
    /**
     * Used by applyShapeOverlay to scale the photo to the screen width and to centre it vertically
     * above bottomView.
     */
    private int screenHeight, screenWidth;
    /**
     * Try counters for loadFirstShape and loadShapeBitmaps. The shown code never resets them, so
     * each first-shape retry budget is spent once per activity instance.
     */
    private int shapeTries, maskTries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_shape);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        /*Get screen height and width*/
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;


        activity = this;

        /*Views*/
        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        ImageButton imgSave = findViewById(R.id.imgSave);
        imgSave.setOnClickListener(this);

        TextView txtConnection = findViewById(R.id.txtConnection);
        txtConnection.setText(getResources().getText(R.string.enable_connection));
        txtConnection.setVisibility(View.GONE);

        noImageView = findViewById(R.id.relNoImage);
        noImageView.setVisibility(View.GONE);
        noImageView.setOnClickListener(this);

        /*Snack bar holder*/
        snackBarLayout = findViewById(R.id.relSnackBar);

        /*Place holders*/
        bottomView = findViewById(R.id.bottomView);
        motionView = findViewById(R.id.viewMotion);
        // One overlay instance serves every selection. Only its images change; the view itself is
        // added to motionView in applyShapeOverlay.
        shapeOverlay = new BlurView(this);

        /*Grayscale paint*/
        paint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        // A saturation of 0 maps every colour to a gray of the same luminance. The paint is handed
        // to the overlay in applyShapeOverlay.
        colorMatrix.setSaturation(0);
        ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(colorMatrix);
        paint.setColorFilter(colorMatrixColorFilter);

        /*Recycler View*/
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        recyclerView = findViewById(R.id.recyclerViewShape);
        recyclerView.setLayoutManager(linearLayoutManager);

        /*Paddings*/
        try {
            // Any exception while building or attaching this decoration is ignored, so the list
            // still works without it.
            d.f.a.e.a decoration = new d.f.a.e.a();
            decoration.e(5);
            recyclerView.addItemDecoration(decoration);
        } catch (Exception ignored) {
        }

        /*Select Shape*/
        shapeListener = (position, bwShapePath, shapePath, refreshList) -> {
            /*Get Bitmap*/
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }

            // Both images load synchronously on the calling thread. An OutOfMemoryError or other
            // exception leaves that bitmap null and is only printed.
            Bitmap shapeBitmap = null;
            Bitmap bwShapeBitmap = null;
            try {
                shapeBitmap = ImageLoader.getInstance().loadImageSync(shapePath);
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
            } catch (Exception error) {
                error.printStackTrace();
            }

            try {
                bwShapeBitmap = ImageLoader.getInstance().loadImageSync(bwShapePath);
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
            } catch (Exception error) {
                error.printStackTrace();
            }

            /*Show Shape*/
            if (bwShapeBitmap != null && shapeBitmap != null) {
                // extractAlpha keeps only the mask's transparency, and the overlay pairs it with
                // the black-and-white image. Both views are invalidated so the change redraws at
                // once.
                alphaBitmap = shapeBitmap.extractAlpha();
                previewBitmap = bwShapeBitmap;
                shapeOverlay.updateShape(alphaBitmap, bwShapeBitmap);
                shapeOverlay.invalidate();
                motionView.invalidate();
            }

            // A pick made from the open grid also closes the grid and clears isLoading, so the
            // more-shapes buttons work again.
            if (sourceFragment != null && sourceFragment.isVisible()) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.remove(sourceFragment);
                transaction.commit();
                isLoading = false;
            }

            // The delayed pass runs applyShapeOverlay again, which rebuilds the overlay images
            // and recomputes the layout of motionView. It needs both bitmaps; without them only
            // the progress bar is hidden.
            if (bwShapeBitmap != null && shapeBitmap != null) showShapeAfterDelay(bwShapeBitmap, shapeBitmap);
            else progressBar.setVisibility(View.GONE);

            // With refreshList the list is rebuilt from BwShapeDao and scrolled to the picked
            // position. Otherwise the current adapter is kept.
            if (refreshList) {
                loadShapeList(position);
            }
        };

        /*More Shape*/
        findViewById(R.id.moreShapeImageView).setOnClickListener(this);
        findViewById(R.id.moreShapeTextView).setOnClickListener(this);
        findViewById(R.id.moreShapeView).setOnClickListener(this);


        /*Load*/
        loadShapeList(0);
        // The list starts at item 0, and the overlay is preselected from index 0 of
        // ShapeConstants.bwShapeList and maskShapeList.
        loadFirstShape();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.relNoImage:
                requestStoragePermission();
                break;

            case R.id.imgSave:
                saveImage();
                break;

            case R.id.moreShapeImageView:
            case R.id.moreShapeTextView:
            case R.id.moreShapeView:

                // The three more-shapes views share one path. Without a network only a toast is
                // shown, and while isLoading is set a tap does nothing.
                if (NetworkUtils.isNetworkAvailable()) {
                    if (!isLoading) {
                        isLoading = true;
                        progressBar.setVisibility(View.VISIBLE);
                        fetchShapes();
                    }
                } else {
                    Toast.makeText(activity, getString(R.string.no_internet_message), Toast.LENGTH_LONG).show();
                }
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the request code is checked. 100 shows the grid fragment and 200 opens the viewer,
        // whatever resultCode and data hold.
        if (requestCode == 100) {
            showSourceFragment();
        } else if (requestCode == 200) {
            openImageViewer();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open grid fragment. Otherwise a confirm dialog appears; its
        // onFailure callback finishes the activity and onSuccess does nothing. If showing the
        // dialog throws, back has no effect.
        if (sourceFragment != null && sourceFragment.isVisible()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(sourceFragment);
            transaction.commit();
            isLoading = false;
        } else {
            try {
                ConfirmDialogs.showConfirmDialog(activity, "Do You Wants to Quite Current Page Editor?", new ResultCallback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFailure() {
                        System.gc();
                        finish();
                    }
                });
            } catch (Exception ignored) {
            }
        }
    }


    /*Permissions*/
    private void requestStoragePermission() {
        // Once permission is granted, the edit mode is set to PHOTO_EDIT, images are reloaded, and
        // PicsSelectActivity starts with CLEAR_TOP and NEW_TASK while this activity finishes.
        // Exceptions in that block are ignored.
        PermissionHelper.requestStoragePermission(activity, snackBarLayout, getString(R.string.permission_read_external_storage_rationale), () -> {
            try {
                MainActivity.editMode = MainActivity.EditMode.PHOTO_EDIT;
                AppController.getInstance().loadImages();
                startActivity(new Intent(activity, PicsSelectActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
                finish();
            } catch (Exception ignored) {
            }
        });
    }

    /**
     * With a network, the grid is shown only from the interstitial's onError or
     * onInterstitialDismissed callbacks; the other callbacks do nothing. Without a network it is
     * shown at once.
     */
    private void showFragmentAfterAd() {
        if (NetworkUtils.isNetworkAvailable()) {
            AdManager.showInterstitial(this, new InterstitialAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    showSourceFragment();
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    showSourceFragment();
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
                public void onInterstitialDisplayed(Ad ad) {

                }
            });
        } else {
            showSourceFragment();
        }
    }

    /**
     * Same flow as showFragmentAfterAd, but it ends in openImageViewer.
     */
    private void openImageViewerAfterAd() {
        if (NetworkUtils.isNetworkAvailable()) {
            AdManager.showInterstitial(this, new InterstitialAdListener() {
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
                public void onLoggingImpression(Ad ad) {

                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }
            });
        } else {
            openImageViewer();
        }
    }


    /*Fetch Shapes*/
    private void fetchShapes() {
        /*GSON*/
        final Gson gson = new Gson();

        // The ids of the locally stored shapes are collected and sent under the key "BWShapes" as
        // the JSON body of the request.
        BwShapeDao shapeDao = new BwShapeDao();
        ArrayList<ShapeResponse.ShapeItem> shapes = shapeDao.loadBwShapes(this);

        ArrayList<Integer> shapeIds = new ArrayList<>();
        for (int i = 0; i < shapes.size(); i++) {
            shapeIds.add(shapes.get(i).getShapeId());
        }

        /*Encode*/
        final JsonObject jsonObject = ApiHolder.toJsonObject("BWShapes", shapeIds);

        /*Request*/
        ApiInterface apiInterface = RetrofitClient.getClient().create(ApiInterface.class);
        // The package name forms part of the request path. Retrofit delivers these callbacks on
        // the main thread by default on Android, so views are changed directly.
        apiInterface.getUrlData("http://shapes.example/api/public/" + getPackageName() + "/BWShape", jsonObject).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A null body only clears isLoading and the progress bar. A read or parse
                    // exception also shows the no-data dialog. A parsed result goes into the
                    // static ApiHolder.bwShapeData, which showShapeFragment then checks.
                    if (response.body() != null) {
                        /*Response*/
                        final String respond = response.body().string();

                        /*Parse Json*/
                        ApiHolder.bwShapeData = gson.fromJson(respond, ShapeResponse.class);

                        /*Show*/
                        showShapeFragment();
                    } else {
                        /*Hide Progress*/
                        isLoading = false;
                        progressBar.setVisibility(View.GONE);
                    }
                } catch (Exception ex) {
                    isLoading = false;
                    progressBar.setVisibility(View.GONE);
                    ex.printStackTrace();

                    ConfirmDialogs.showNoDataDialog(ShapeBwActivity.this, "Shapes ", new ResultCallback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onFailure() {

                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                isLoading = false;
                try {
                    progressBar.setVisibility(View.GONE);
                    ConfirmDialogs.showNoDataDialog(ShapeBwActivity.this, "Shapes ", new ResultCallback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onFailure() {

                        }
                    });
                    t.printStackTrace();
                } catch (Exception ignored) {
                }

            }
        });
    }

    private void applyShapeOverlay(Bitmap shapeBitmap, Bitmap bwShapeBitmap) {
        // Runs on the main thread through the Handler in showShapeAfterDelay. The photo is scaled
        // to the screen width before its size is read, so the layout below uses the scaled
        // dimensions.
        Bitmap selectedImage = BitmapUtils.selectedBitmap;
        if (selectedImage != null) {
            selectedImage = BitmapUtils.scaleToWidth(selectedImage, screenWidth);
            motionView.measure(0, 0);

            int width = selectedImage.getWidth();
            int height = selectedImage.getHeight();

            alphaBitmap = shapeBitmap.extractAlpha();
            previewBitmap = bwShapeBitmap;
            // The overlay receives the scaled photo, the mask's alpha, the black-and-white shape
            // and the gray paint.
            shapeOverlay.setImages(selectedImage, alphaBitmap, bwShapeBitmap, selectedImage, paint);

            /*Place image on view*/
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
            motionView.setLayoutParams(layoutParams);
            motionView.setX(0);
            // The photo is centred in the space above bottomView. With screenHeight 1920, a
            // bottomView of 320 and a height of 1080, that gives (1600 - 1080) >> 1 = 260. At a
            // height of 1800 the result is -100, so the fallback places the top at 800, half of
            // the free space.
            float yAxis = ((screenHeight - bottomView.getHeight()) - height) >> 1;

            if (yAxis < 0) {
                yAxis = (screenHeight - bottomView.getHeight()) >> 1;
            }

            motionView.setY(yAxis);

            try {
                // addView throws when shapeOverlay already has a parent, which happens from the
                // second selection on. The exception is swallowed, so the existing overlay stays
                // in place.
                motionView.addView(shapeOverlay);
            } catch (Exception ignored) {
            }

            progressBar.setVisibility(View.GONE);
        } else {
            // With no selected photo the placeholder is shown, and tapping it requests storage
            // permission.
            noImageView.setVisibility(View.VISIBLE);
        }
    }

    private void saveImage() {
        // If no file can be created the tap does nothing. Otherwise isSaving makes repeated taps
        // skip the save, though the directory cleanup below still runs on every tap.
        File file = StorageUtils.createImageFile(this);
        if (file != null) {
            try {
                if (!isSaving) {
                    isSaving = true;

                    /*Get result bitmap*/
                    Bitmap resultBitmap = shapeOverlay.getResultBitmap();

                    /*Show Progress and save Bitmap*/
                    progressBar.setVisibility(View.VISIBLE);

                    if (resultBitmap != null) {
                        // This activity is passed in and implements ImageSaveListener, which
                        // reports the outcome through onImageSaved and onImageSaveFailed.
                        // imagePath is stored here for openImageViewer.
                        BitmapUtils.saveBitmap(this, file, resultBitmap, false, false);
                    } else {
                        progressBar.setVisibility(View.GONE);
                        isSaving = false;
                    }

                    imagePath = file.getAbsolutePath();
                }

                // Deletes the "bichooser" folder under external storage. Any exception here or in
                // the save resets the progress bar and isSaving.
                BitmapUtils.deleteDirectory(new File(Environment.getExternalStorageDirectory().toString() + "/bichooser"));
            } catch (Exception ex) {
                progressBar.setVisibility(View.GONE);
                isSaving = false;
                ex.printStackTrace();
            }
        }
    }

    /**
     * applyShapeOverlay reads bottomView.getHeight(), which is 0 until bottomView has been laid
     * out. The bottom view is made visible before the 500 ms wait, and the Handler posts to the
     * looper of the thread that called this method.
     */
    private void showShapeAfterDelay(Bitmap bwShapeBitmap, Bitmap shapeBitmap) {
        bottomView.setVisibility(View.VISIBLE);
        new Handler().postDelayed(() -> applyShapeOverlay(shapeBitmap, bwShapeBitmap), 500);
    }

    private void loadShapeList(final int selectedTheme) {
        ArrayList<ShapeResponse.ShapeItem> shapes;
        BwShapeDao shapeDao = new BwShapeDao();
        shapes = shapeDao.loadBwShapes(this);

        // The adapter gets the shared shapeListener, so a tap on a list item follows the same path
        // as a pick from the grid.
        ShapeAdapter adapter = new ShapeAdapter(this, R.drawable.shape_blur_stroke_visible, 1, shapes, ShapeConstants.shapeThumbList, ShapeConstants.bwShapeList, ShapeConstants.maskShapeList, shapeListener);
        recyclerView.setAdapter(adapter);
        recyclerView.scrollToPosition(selectedTheme);
    }

    private void showSourceFragment() {
        /*Show Shapes*/
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Adds the fragment built by showShapeFragment into the source_fragment container.
        // sourceFragment must already be set.
        transaction.add(R.id.source_fragment, sourceFragment);
        transaction.commit();
    }


    /*Show first shape*/
    private void loadFirstShape() {
        // This calls itself again whenever the first bw shape decodes to null or throws, up to 3
        // tries in all; then the progress bar is hidden and the shape list stays for another pick.
        if (++shapeTries > 3) {
            progressBar.setVisibility(View.GONE);
            return;
        }
        try {
            progressBar.setVisibility(View.VISIBLE);
            Bitmap bwShapeBitmap = null;
            try {
                // Only the first entry of bwShapeList is tried. Each retry is an immediate
                // recursive call, not a delayed one.
                bwShapeBitmap = ImageLoader.getInstance().loadImageSync(ShapeConstants.bwShapeList.get(0));
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
            } catch (Exception error) {
                error.printStackTrace();
            }

            if (bwShapeBitmap != null) {
                // Once the black-and-white image loads, the mask gets its own budget of three
                // tries through maskTries.
                loadShapeBitmaps(bwShapeBitmap);
            } else {
                loadFirstShape();
            }
        } catch (Exception exception) {
            loadFirstShape();
        }
    }

    private void loadShapeBitmaps(Bitmap bwShapeBitmap) {
        // Same pattern for the mask at index 0 of maskShapeList. The already loaded
        // black-and-white bitmap is passed along unchanged on every retry.
        if (++maskTries > 3) {
            progressBar.setVisibility(View.GONE);
            return;
        }
        try {
            Bitmap shapeBitmap = null;
            try {
                shapeBitmap = ImageLoader.getInstance().loadImageSync(ShapeConstants.maskShapeList.get(0));
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
            } catch (Exception error) {
                error.printStackTrace();
            }

            if (shapeBitmap != null) {
                // Both first-shape images loaded, so the overlay is applied after the usual delay.
                showShapeAfterDelay(bwShapeBitmap, shapeBitmap);
            } else {
                loadShapeBitmaps(bwShapeBitmap);
            }
        } catch (Exception exception) {
            loadShapeBitmaps(bwShapeBitmap);
        }
    }

    @Override
    public void onImageSaved(boolean isShareAction, boolean isSetWallAction) {
        // The save callback may arrive off the main thread, so UI work is posted to it. isShareAction
        // and isSetWallAction are not checked; every completion shows the toast and the viewer.
        runOnUiThread(() -> {
            /*Hide Progress*/
            progressBar.setVisibility(View.GONE);
            Toast.makeText(activity, (getResources().getString(R.string.save_image)), Toast.LENGTH_SHORT).show();
            // isSaving stays set here and is cleared by openImageViewer 2 s after the viewer
            // starts.
            openImageViewerAfterAd();
        });
    }

    @Override
    public void onImageSaveFailed() {
        /*Hide Progress*/
        progressBar.setVisibility(View.GONE);
        // Clearing isSaving lets the next tap on save try again.
        isSaving = false;
        Toast.makeText(activity, getString(R.string.generic_error_message), Toast.LENGTH_SHORT).show();
    }

    private void openImageViewer() {
        Intent intentOpenImage = new Intent(getApplicationContext(), ImageViewActivity.class);
        intentOpenImage.putExtra("fromFrames", true);
        // imagePath comes from the last saveImage call that passed the isSaving check.
        intentOpenImage.putExtra("imgFilePath", imagePath);
        intentOpenImage.putExtra("shareColor", R.color.color_theme);
        intentOpenImage.putExtra("orientation", 1);
        startActivity(intentOpenImage);

        // Save taps are ignored for 2 s after the viewer launches, and then saving is allowed
        // again.
        new Handler().postDelayed(() -> {
            /*Release*/
            isSaving = false;
        }, 2000);
    }

    private void showShapeFragment() {
        /*Show Shapes*/
        if (ApiHolder.bwShapeData != null && ApiHolder.bwShapeData.getShapes() != null && ApiHolder.bwShapeData.getShapes().size() != 0) {
            // The grid uses the same shapeListener, so a pick there closes the grid through the
            // listener.
            sourceFragment = new ShapeGridFragment(shapeListener, false, 1, ApiHolder.bwShapeData.getShapes(), false);

            /*Hide Progress*/
            progressBar.setVisibility(View.GONE);

            /*Display*/
            showFragmentAfterAd();
        } else {
            isLoading = false;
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
            } catch (Exception ignored) {
            }
        }
    }
}
