/*
 * Lets the user lay a shape image over the cached photo, fade the photo with a seek bar, and hand
 * the result to the editing activity through static fields. onViewCreated binds the views and
 * builds shapeSelectListener, which both the horizontal shape list and the server-fed
 * ShapeGridFragment call when a shape is picked. A pick loads the shape bitmap synchronously,
 * fades originalBitmap by the current opacity and merges the two into the preview. The done button
 * copies the shape, its path, the adapter selection and the opacity into static fields, which a
 * later onViewCreated reads back to restore the preview. The "more" buttons fetch the server's
 * shape list, may show an interstitial ad, then add the grid fragment on top.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.R;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.ImageEditingActivity;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.adapters.ShapeAdapter;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.ads.AdManager;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.listeners.ShapeSelectListener;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.network.NetworkUtils;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.ApiHolder;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.BitmapHolder;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.BitmapUtils;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.ConfirmDialogs;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.ResultCallback;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.ApiInterface;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.RetrofitClient;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.dao.PhotoShapeDao;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.ShapeConstants;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.ShapeResponse;

import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShapeFragment extends Fragment implements View.OnClickListener {
    /**
     * Static link to the shape view selected when a shape was last applied. It is set on done and
     * cleared by the no-shape button. A non-null value makes onViewCreated restore the saved
     * shape, and handleBackPress reads it to decide whether to reset the adapter's static
     * selection.
     */
    @SuppressLint("StaticFieldLeak")
    public static ImageView sharedPreviewView;
    /**
     * Holds ShapeAdapter.selectedId from the last applied shape. It is
     * restored into the adapter when the view is created again.
     */
    private static int savedSelectedId;
    /**
     * Path of the last applied shape, copied from currentImagePath on done and reloaded when the
     * view is created again.
     */
    private static String savedImagePath = "";
    /**
     * Path of the shape now shown in the preview; it is static so that done can copy it into
     * savedImagePath.
     */
    private static String currentImagePath = "";
    private ImageView previewView;
    private RecyclerView shapeRecycler;
    /**
     * The photo taken from BitmapHolder.cachedBitmap. Every preview is rebuilt from it together
     * with shapeBitmap.
     */
    private Bitmap originalBitmap;
    /**
     * Stays null until a shape loads; done refuses to apply while it is null.
     */
    private Bitmap shapeBitmap;
    /**
     * Fade level from the seek bar, in 1 to 255, because a release at 0 is raised to 1. It starts
     * at 1 to match the seek bar's first progress and is copied to ImageEditingActivity.blurRadius
     * on done.
     */
    private int opacity = 1;
    private FragmentActivity hostActivity;
    private LinearLayout opacityLayout;
    private ProgressBar progressBar;
    /**
     * Blocks a second fetch while one is running or the grid is open. It is set on a "more" click
     * and cleared on each failure path and whenever the grid is removed; a successful fetch leaves
     * it set.
     */
    private boolean loadingShapes;

    private ShapeActionListener listener;
    private ShapeSelectListener shapeSelectListener;
    /**
     * Grid of server shapes, created only by openShapePanel after a non-empty response.
     */
    private ShapeGridFragment shapeListFragment;

    /**
     * Online, it shows an interstitial and adds the grid once the ad is dismissed or fails.
     * Offline, it adds the grid at once. The other ad callbacks do nothing.
     */
    private void showAdThenClose() {
        if (NetworkUtils.isNetworkAvailable()) {
            AdManager.showInterstitialWithPriority(getActivity(), new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    addShapeFragment();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    addShapeFragment();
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
            });
        } else {
            addShapeFragment();
        }
    }

    // Sends the ids of the locally stored shapes and loads the shape list from the server
    private void fetchShapes() {
        // Built before the request so that the response callback can use it to parse the body.
        com.google.gson.Gson gson = new com.google.gson.Gson();
        // The ids of all locally stored shapes go to the server. With none stored, the request
        // carries an empty list.
        ArrayList<ShapeResponse.ShapeItem> shapeItems = new PhotoShapeDao().loadPhotoShapes(hostActivity);
        ArrayList<Integer> shapeIds = new ArrayList<>();
        for (int index = 0; index < shapeItems.size(); index++) {
            shapeIds.add(shapeItems.get(index).getShapeId());
        }
        JsonObject requestBody = ApiHolder.toJsonObject("PhotoShapes", shapeIds);
        ApiInterface apiInterface = RetrofitClient.getClient().create(ApiInterface.class);
        if (hostActivity != null) {
            // The endpoint path includes the app's package name.
            apiInterface.getUrlData("http://content.example/api/public/" + hostActivity.getPackageName() + "/PhotoShape", requestBody)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            // The flag is cleared so the user can tap "more" again. An exception
                            // thrown while hiding the spinner or showing the dialog is ignored.
                            loadingShapes = false;
                            try {
                                progressBar.setVisibility(View.GONE);
                                ConfirmDialogs.showNoDataDialog(hostActivity, "Shapes ", new ResultCallback() {
                                    @Override
                                    public void onSuccess() {

                                    }

                                    @Override
                                    public void onFailure() {

                                    }
                                });
                                t.printStackTrace();
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            try {
                                // Retrofit gives a null body for a non-success HTTP status. In
                                // that case only the spinner and flag are reset, and no dialog is
                                // shown.
                                if (response.body() != null) {
                                    String json = response.body().string();
                                    // Stored in ApiHolder.shapeData, where openShapePanel reads
                                    // it.
                                    ApiHolder.shapeData = gson.fromJson(json, ShapeResponse.class);
                                    openShapePanel();
                                } else {
                                    loadingShapes = false;
                                    progressBar.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                // A read or parse error is handled like a network failure: the
                                // flag is reset and the no-data dialog appears.
                                loadingShapes = false;
                                try {
                                    progressBar.setVisibility(View.GONE);
                                    ConfirmDialogs.showNoDataDialog(hostActivity, "Shapes ", new ResultCallback() {
                                        @Override
                                        public void onSuccess() {

                                        }

                                        @Override
                                        public void onFailure() {

                                        }
                                    });
                                    e.printStackTrace();
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    });
        }
    }

    public static ShapeFragment newInstance() {
        return new ShapeFragment();
    }

    /**
     * Rebuilds the adapter from the locally stored shapes each time, wired to shapeSelectListener,
     * and scrolls to selectedIndex. It is called with 0 when the view is set up and on no-shape,
     * and with the picked position for a header pick.
     */
    private void setupAdapter(int selectedIndex) {
        ArrayList<ShapeResponse.ShapeItem> shapeItems = new PhotoShapeDao().loadPhotoShapes(hostActivity);
        ShapeAdapter adapter = new ShapeAdapter(hostActivity, R.drawable.frame_stroke_visible, 2,
                shapeItems, ShapeConstants.primaryPaths, ShapeConstants.secondaryPaths,
                null, shapeSelectListener);
        shapeRecycler.setAdapter(adapter);
        shapeRecycler.scrollToPosition(selectedIndex);
    }

    /**
     * Adds shapeListFragment to the activity's R.id.source_fragment container, so it relies on
     * openShapePanel having created it.
     */
    private void addShapeFragment() {
        if (hostActivity != null && hostActivity.getSupportFragmentManager() != null) {
            FragmentManager fragmentManager = hostActivity.getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.source_fragment, shapeListFragment);
            transaction.commit();
        }
    }

    /**
     * A non-empty list builds the grid with the same shapeSelectListener, so grid picks follow the
     * same path as list picks. A null or empty list resets the flag and shows the no-data dialog.
     */
    private void openShapePanel() {
        if (ApiHolder.shapeData != null && ApiHolder.shapeData.getShapes() != null && ApiHolder.shapeData.getShapes().size() != 0) {
            shapeListFragment = new ShapeGridFragment(shapeSelectListener, true, 2, ApiHolder.shapeData.getShapes(), false);
            progressBar.setVisibility(View.GONE);
            showAdThenClose();
        } else {
            loadingShapes = false;
            try {
                progressBar.setVisibility(View.GONE);
                ConfirmDialogs.showNoDataDialog(hostActivity, "Shapes ", new ResultCallback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFailure() {

                    }
                });
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns false when it used the back press to close an open grid, and true when the caller
     * may go on with leaving. If no shape was applied, it clears the adapter's static selection so
     * the next open starts without one.
     */
    public boolean handleBackPress() {
        if (shapeListFragment != null && shapeListFragment.isVisible()) {
            if (hostActivity != null && hostActivity.getSupportFragmentManager() != null) {
                FragmentManager fragmentManager = hostActivity.getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(shapeListFragment);
                transaction.commit();
            }
            loadingShapes = false;
        } else {
            if (sharedPreviewView == null) {
                ShapeAdapter.selectedImage = null;
                ShapeAdapter.selectedId = 0;
            }
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 adds the grid again; any other result is passed on unchanged.
        if (requestCode == 100) {
            addShapeFragment();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement ShapeActionListener; otherwise attaching throws at once.
        if (context instanceof ShapeActionListener) {
            listener = (ShapeActionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement ShapeActionListener");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.moreShapeImageView:
            case R.id.moreShapeTextView:
            case R.id.moreShapeView:
                // Offline shows a toast. Online starts a fetch unless one is already running, so
                // repeated taps during a load are ignored.
                if (NetworkUtils.isNetworkAvailable()) {
                    if (!loadingShapes) {
                        loadingShapes = true;
                        progressBar.setVisibility(View.VISIBLE);
                        fetchShapes();
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.no_internet_message), Toast.LENGTH_LONG).show();
                }
                break;
            // Restores the plain photo, hides the opacity controls, and clears the overlay state
            // in both ShapeAdapter and ImageEditingActivity, including sharedPreviewView, so a new
            // view does not restore the shape. The adapter is rebuilt at position 0 so its
            // highlight drops.
            case R.id.noShapeImageView: {
                originalBitmap = BitmapHolder.cachedBitmap;
                if (previewView != null) {
                    previewView.setImageBitmap(originalBitmap);
                }
                if (opacityLayout != null) {
                    opacityLayout.setVisibility(View.GONE);
                }
                ShapeAdapter.selectedImage = null;
                ImageEditingActivity.overlayEnabled = false;
                ImageEditingActivity.overlayBitmap = null;
                shapeBitmap = null;
                sharedPreviewView = null;
                setupAdapter(0);
                if (listener != null) {
                    listener.onShapeCleared();
                }
                break;
            }
            // Publishes shapeBitmap as the activity's overlay. Only a non-null shape also saves
            // its path, its selected view and id, and the opacity into the statics used for
            // restoring, then notifies the host.
            case R.id.imgShapeDone: {
                ImageEditingActivity.overlayBitmap = shapeBitmap;
                if (ImageEditingActivity.overlayBitmap != null) {
                    ImageEditingActivity.overlayEnabled = true;
                    savedImagePath = currentImagePath;
                    sharedPreviewView = ShapeAdapter.selectedImage;
                    savedSelectedId = ShapeAdapter.selectedId;
                    ImageEditingActivity.blurRadius = opacity;
                    if (listener != null) {
                        listener.onShapeApplied();
                    }
                } else {
                    Toast.makeText(getActivity(), "Please Select Shape First", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shape, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared here, which is why onClick checks the listener for null before calling it.
        listener = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All setup runs only when there is no saved state.
        if (savedInstanceState == null) {
            hostActivity = getActivity();
            progressBar = view.findViewById(R.id.progressBar);
            progressBar.setVisibility(View.GONE);
            originalBitmap = BitmapHolder.cachedBitmap;
            previewView = view.findViewById(R.id.myTouchView1);
            previewView.setImageBitmap(originalBitmap);
            previewView.setScaleX(1.0f);
            previewView.setScaleY(1.0f);
            previewView.invalidate();
            SeekBar seekBar = view.findViewById(R.id.adjustOpacity);
            // Range 0 to 255 starting at 1, the same as opacity's first value.
            seekBar.setMax(255);
            seekBar.setProgress(1);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                // Work is done only when the thumb is released. For example, a release at 128 sets
                // opacity to 128 and shows applyAlpha(originalBitmap, 128) merged with
                // shapeBitmap; a release at 0 is treated as 1.
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    opacity = seekBar.getProgress();
                    if (opacity == 0) {
                        opacity = 1;
                    }
                    progressBar.setVisibility(View.VISIBLE);
                    Bitmap fadedBitmap = BitmapUtils.applyAlpha(originalBitmap, opacity);
                    Bitmap mergedBitmap = BitmapUtils.mergeBitmaps(fadedBitmap, shapeBitmap);
                    previewView.setImageBitmap(mergedBitmap);
                    progressBar.setVisibility(View.GONE);
                }
            });
            LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            shapeRecycler = view.findViewById(R.id.recyclerViewShape);
            shapeRecycler.setLayoutManager(llm);
            opacityLayout = view.findViewById(R.id.layAdjustOpacity);
            opacityLayout.setVisibility(View.GONE);
            view.findViewById(R.id.noShapeImageView).setOnClickListener(this);
            view.findViewById(R.id.imgShapeDone).setOnClickListener(this);
            view.findViewById(R.id.moreShapeImageView).setOnClickListener(this);
            view.findViewById(R.id.moreShapeTextView).setOnClickListener(this);
            view.findViewById(R.id.moreShapeView).setOnClickListener(this);
            view.findViewById(R.id.layoutBottom).setOnClickListener(this);
            // Shared by the list adapter and the grid fragment, so both kinds of pick end here.
            shapeSelectListener = new ShapeSelectListener() {
                @Override
                public void onShapeSelected(int position, String shapePath, String imageName, boolean isHeader) {
                    progressBar.setVisibility(View.VISIBLE);
                    Bitmap loadedShape = null;
                    // The load may throw, including OutOfMemoryError. Either case leaves loadedShape
                    // null, so the current shape and preview stay as they were.
                    try{
                        // Loads on the calling thread and returns only when the bitmap is ready or
                        // the load fails.
                        loadedShape = com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync(shapePath);
                    }catch (OutOfMemoryError e){
                       e.printStackTrace();
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    // Only a successful load replaces the shape and path, shows the opacity
                    // controls, and redraws the preview at the current opacity.
                    if (loadedShape != null) {
                        opacityLayout.setVisibility(View.VISIBLE);
                        shapeBitmap = loadedShape;
                        currentImagePath = shapePath;
                        Bitmap fadedBitmap = BitmapUtils.applyAlpha(originalBitmap, opacity);
                        Bitmap mergedBitmap = BitmapUtils.mergeBitmaps(fadedBitmap, shapeBitmap);
                        previewView.setImageBitmap(mergedBitmap);
                    }
                    // A pick made while the grid is showing closes the grid and clears the flag,
                    // so "more" works again.
                    if (shapeListFragment != null && shapeListFragment.isVisible()) {
                        if (hostActivity != null && hostActivity.getSupportFragmentManager() != null) {
                            FragmentManager fragmentManager = hostActivity.getSupportFragmentManager();
                            FragmentTransaction transaction = fragmentManager.beginTransaction();
                            transaction.remove(shapeListFragment);
                            transaction.commit();
                            loadingShapes = false;
                        }
                    }
                    // A header pick rebuilds the list from local storage and scrolls to the picked
                    // position.
                    if(isHeader){
                        setupAdapter(position);
                    }
                    progressBar = view.findViewById(R.id.progressBar);
                    progressBar.setVisibility(View.GONE);
                }
            };
            // Restores the last applied shape. The adapter's static selection and the path come
            // back from the statics, and the bitmap is reloaded from the path. The merge uses this
            // instance's opacity, which is 1 here, not the saved blurRadius.
            if (sharedPreviewView != null) {
                ShapeAdapter.selectedImage = sharedPreviewView;
                ShapeAdapter.selectedId = savedSelectedId;
                currentImagePath = savedImagePath;
                Bitmap loadedShape = null;
                try{
                    loadedShape = com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync(currentImagePath);
                }catch (OutOfMemoryError e){
                    e.printStackTrace();
                }catch (Exception e){
                    e.printStackTrace();
                }
                if (loadedShape != null) {
                    shapeBitmap = loadedShape;
                    Bitmap fadedBitmap = BitmapUtils.applyAlpha(originalBitmap, opacity);
                    Bitmap mergedBitmap = BitmapUtils.mergeBitmaps(fadedBitmap, shapeBitmap);
                    previewView.setImageBitmap(mergedBitmap);
                }
            }
            // Must come after shapeSelectListener is assigned, because the adapter receives the
            // callback when it is built.
            setupAdapter(0);
        }
    }

    /**
     * The host is told when a shape is applied on done and when the no-shape button clears it.
     */
    public interface ShapeActionListener {
        void onShapeApplied();

        void onShapeCleared();
    }
}
