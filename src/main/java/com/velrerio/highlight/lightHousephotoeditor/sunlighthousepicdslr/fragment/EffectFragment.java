/*
 * Applies GPU image filters to the photo being edited, using two lists: categories
 * (EffectAdapter2) and the sub-effects of one category (EffectAdapter). A sub-effect pick looks up
 * a filter config string, renders it on the hidden effectSurface, reads the result bitmap back and
 * shows it in imageView. The opacity seek bar and the touch strip re-render the same config at a
 * chosen intensity. Static fields keep the chosen views, category and config across fragment
 * instances, and a new instance restores them once its GL surface exists. Pressing done, or
 * choosing the first category, stores the preview in BitmapHolder.cachedBitmap and calls the
 * host's onEffectUpdate, so the host activity must implement OnEffectFragmentListener.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.R;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.ads.AdManager;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.FullScreenAdBasic;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.FullScreenAdGradient;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity.FullScreenAdRoundRect;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.adapters.EffectAdapter;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.adapters.EffectAdapter2;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.utils.ScreenUtils;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.listeners.EffectCallbacks;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.network.NetworkUtils;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.ApiHolder;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.BitmapHolder;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.BitmapUtils;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.FilterConfigs;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.ShapeConstants;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.views.CircleImageView;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.views.CustomRelativeLayout;

import org.wysaid.view.ImageGLSurfaceView;

public class EffectFragment extends Fragment implements View.OnClickListener {

    /**
     * These three are written by onClick when done is pressed and read back in the surface-created
     * callback, so the next instance can show the last applied effect again.
     */
    public static CircleImageView savedEffectView;
    public static CircleImageView savedBaseView;
    public static String savedFilterConfig = "";

    @SuppressLint("StaticFieldLeak")
    private LinearLayout subCategoryContainer;
    /**
     * Category open in the sub list; selectSubEffect uses it as the outer index into
     * ShapeConstants.filterGroups.
     */
    private static int savedSubCategory = 0;
    private static int savedSubIndex = 0;
    /**
     * savedCategoryIndex, savedEffectViewId and savedEffectCategory are snapshots taken on done,
     * paired with the public saved* fields above.
     */
    private static int savedCategoryIndex = 0;
    private static int savedEffectViewId = 0;
    private static int savedEffectCategory = 0;

    /**
     * Config currently rendered; it is reset to an empty string whenever index 0 is chosen at
     * either level.
     */
    private String filterConfig = "";
    private RecyclerView categoryList, subCategoryList;
    private LinearLayout categoryContainer, adjustContainer;
    private OnEffectFragmentListener listener;
    /**
     * Category whose sub-effect was last applied; selectSubEffect copies it from savedSubCategory,
     * and showCategories scrolls to it.
     */
    public static int savedCategory = 0;
    private SeekBar opacitySeekBar;
    private ProgressBar progressBar;
    private EffectCallbacks.SelectionListener categoryListener, subCategoryListener;
    private ImageGLSurfaceView effectSurface, effectPreviewSurface;
    private LinearLayoutManager categoryLayoutManager, subLayoutManager;
    private ImageView imageView;
    private FragmentActivity hostActivity;
    private Bitmap previewBitmap;
    /**
     * Last applied seek-bar value on a 0–250 scale; a new sub-effect pick resets it to the
     * midpoint 125.
     */
    private int intensity = 250;
    /**
     * Screen size, used to scale the source bitmap and to map a touch's y position to a seek-bar
     * value.
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * Picks held back while an ad activity is shown; onActivityResult applies them by request
     * code.
     */
    private int pendingSubIndex;
    private int pendingCategoryIndex;

    /**
     * Scrolls one item past the visible edge when the pick is near it. For example, with items 2–6
     * visible, picking 6 (6 > 5) scrolls to 7 and picking 2 (2 < 3) scrolls to 1. Index 0 clears
     * every selection and renders with no config. Any other index opens the sub-effect list for
     * that category.
     */
    private void selectCategory(final int selectedIndex) {
        if (categoryList.getLayoutManager() != null) {
            if (selectedIndex > categoryLayoutManager.findLastVisibleItemPosition() - 1) {
                categoryList.getLayoutManager().scrollToPosition(categoryLayoutManager.findLastVisibleItemPosition() + 1);
            } else if (selectedIndex < categoryLayoutManager.findFirstVisibleItemPosition() + 1) {
                categoryList.getLayoutManager().scrollToPosition(categoryLayoutManager.findFirstVisibleItemPosition() - 1);
            }
        }
        // Stored before branching, so showSubCategories builds its adapter for this category.
        savedSubCategory = selectedIndex;
        if (selectedIndex == 0) {
            savedCategory = 0;
            savedSubIndex = 0;
            savedBaseView = null;
            savedEffectView = null;
            EffectAdapter2.selectedView = null;
            EffectAdapter.selectedView = null;
            adjustContainer.setVisibility(View.GONE);
            filterConfig = "";
            // Rendering is posted to effectSurface, and the result callback returns to the UI
            // thread before it touches any view. Choosing index 0 here also stores the bitmap and
            // notifies the host at once, with no done press.
            effectSurface.post(() -> {
                try {
                    effectSurface.setFilterWithConfig(filterConfig);
                    effectSurface.getResultBitmap(bitmap -> hostActivity.runOnUiThread(() -> {
                        filterConfig = "";
                        previewBitmap = bitmap;
                        imageView.setImageBitmap(previewBitmap);
                        BitmapHolder.cachedBitmap = previewBitmap;
                        progressBar.setVisibility(View.GONE);
                        notifyListener();
                    }));
                } catch (Exception ex) {
                }
            });

        } else {
            showSubCategories();
        }
    }

    /**
     * Commits the open category as the applied one, then renders the picked sub-effect. Index 0
     * clears the selection. Any other index shows the intensity bar at its midpoint.
     */
    final void selectSubEffect(final int selectedIndex) {
        progressBar.setVisibility(View.VISIBLE);

        if (subCategoryList.getLayoutManager() != null) {
            if (selectedIndex > subLayoutManager.findLastVisibleItemPosition() - 1) {
                subCategoryList.getLayoutManager().scrollToPosition(subLayoutManager.findLastVisibleItemPosition() + 1);
            } else if (selectedIndex < subLayoutManager.findFirstVisibleItemPosition() + 1) {
                subCategoryList.getLayoutManager().scrollToPosition(subLayoutManager.findFirstVisibleItemPosition() - 1);
            }
        }

        savedCategory = savedSubCategory;
        savedSubIndex = selectedIndex;
        if (selectedIndex == 0) {

            filterConfig = "";
            adjustContainer.setVisibility(View.GONE);
            // Keeps the category view in lastView so that a later non-zero pick can restore it as
            // selectedView.
            EffectAdapter2.lastView = EffectAdapter2.selectedView;
            EffectAdapter2.selectedView = null;
            EffectAdapter.selectedView = null;
            savedBaseView = null;
            savedEffectView = null;
        } else {
            adjustContainer.setVisibility(View.VISIBLE);
            intensity = 125;
            opacitySeekBar.setProgress(125);
            if (EffectAdapter2.lastView != null) {
                EffectAdapter2.selectedView = EffectAdapter2.lastView;
            } else {
                EffectAdapter2.lastView = null;
            }
            // Two-step lookup: filterGroups maps (category, sub-index) to an index into
            // FilterConfigs.configs. For example, category 2, sub 3 renders
            // configs[filterGroups.get(2).get(3)].
            filterConfig = FilterConfigs.configs[ShapeConstants.filterGroups.get(savedSubCategory).get(selectedIndex)];
        }

        effectSurface.post(() -> {
            try {
                effectSurface.setFilterWithConfig(filterConfig);
                effectSurface.getResultBitmap(bitmap -> hostActivity.runOnUiThread(() -> {
                    imageView.setImageBitmap(bitmap);
                    previewBitmap = bitmap;
                    progressBar.setVisibility(View.GONE);
                    // Only index 0 commits straight away. Other picks update just the preview
                    // until done is pressed.
                    if (selectedIndex == 0) {
                        BitmapHolder.cachedBitmap = previewBitmap;
                        notifyListener();
                    }
                }));
            }
            catch (Exception e){}
        });

    }

    /**
     * Re-renders the current config at a given strength. A null or 0 value becomes 1, so intensity
     * is never 0. The value is divided by 100: seek 125 gives 1.25, and the maximum 250 gives 2.5.
     */
    private void applyIntensity(Integer value) {
        if (value == null)
            value = 0;
        if (value == 0)
            value = 1;

        float progress = value / 100.0f;
        intensity = value;

        // The GL surface stays fully transparent at every step, so the result is seen only through
        // imageView.
        effectSurface.setAlpha(0.0f);
        effectSurface.post(() -> {
            try {
                effectSurface.setAlpha(0.0f);
                effectSurface.setFilterWithConfig(filterConfig);
                if (progress != 0) {
                    effectSurface.setFilterIntensity(progress);
                }
                effectSurface.getResultBitmap(bitmap -> {
                    effectSurface.setAlpha(0.0f);
                    hostActivity.runOnUiThread(() -> {
                        effectSurface.setAlpha(0.0f);
                        previewBitmap = bitmap;
                        imageView.setImageBitmap(previewBitmap);
                        progressBar.setVisibility(View.GONE);
                    });
                });
            } catch (Exception e) {
            }
        });

    }

    /**
     * If no sub-effect was applied, or the applied category is 0, all three indices reset so the
     * list opens at the start. A new EffectAdapter2 is built on each call.
     */
    private void showCategories() {
        if ((savedSubIndex == 0) || (savedSubCategory == 0)) {
            savedCategory = 0;
            savedSubCategory = 0;
            savedSubIndex = 0;
        }

        categoryContainer.setVisibility(View.VISIBLE);
        categoryList.setAdapter(new EffectAdapter2(hostActivity, effectPreviewSurface, categoryListener));

        if (categoryList.getLayoutManager() != null)
            categoryList.getLayoutManager().scrollToPosition(savedCategory);
    }

    /**
     * Builds a new EffectAdapter for savedSubCategory each time and scrolls to the last sub-index.
     */
    private void showSubCategories() {
        categoryContainer.setVisibility(View.GONE);
        subCategoryContainer.setVisibility(View.VISIBLE);
        subCategoryList.setAdapter(new EffectAdapter(hostActivity, savedSubCategory, effectPreviewSurface, subCategoryListener));
        if (subCategoryList.getLayoutManager() != null) {
            subCategoryList.getLayoutManager().scrollToPosition(savedSubIndex);
        }
    }

    /**
     * Clears the adapters' static selection and savedCategory. The saved* snapshot from done is
     * left as is, so the next instance still restores it.
     */
    private void resetStaticState() {
        EffectAdapter.selectedView = null;
        EffectAdapter.selectedViewId = 0;
        EffectAdapter.selectedCategory = 0;
        EffectAdapter2.selectedView = null;
        savedCategory = 0;
    }

    public static EffectFragment newInstance() {
        return new EffectFragment();
    }

    private void notifyListener() {
        if (listener != null)
            listener.onEffectUpdate();
    }

    /**
     * Returns false when it handled the press by stepping back from sub-effects to categories.
     * Returns true after clearing static state, which means the host may close the fragment.
     */
    public boolean handleBackPress() {
        if (subCategoryContainer.getVisibility() == View.VISIBLE) {
            subCategoryContainer.setVisibility(View.GONE);
            adjustContainer.setVisibility(View.GONE);
            showCategories();
            return false;
        } else {
            resetStaticState();
            return true;
        }
    }

    /**
     * On ad turns, 0 means the next ad is an interstitial and 1 means a full-screen ad activity.
     * Starting at 0, ad turns alternate interstitial, activity, interstitial, and so on.
     */
    int nativeAdToggle = 0;

    /**
     * Request code 100 resumes a pending sub-effect and 200 a pending category. resultCode and
     * data are ignored, so the pick applies however the ad activity ended.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 100:
                selectSubEffect(pendingSubIndex);
                break;
            case 200:
                selectCategory(pendingCategoryIndex);
                break;
        }
    }

    /**
     * Fails fast if the host cannot receive onEffectUpdate.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnEffectFragmentListener) {
            listener = (OnEffectFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnEffectFragmentListener");
        }
    }

    /**
     * Done copies the adapters' static selection and the current config into the saved* fields for
     * a later restore. It then commits the preview, or shows a toast if none was made yet.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgEffectDone) {
            savedEffectView = EffectAdapter.selectedView;
            savedEffectViewId = EffectAdapter.selectedViewId;
            savedEffectCategory = EffectAdapter.selectedCategory;
            savedBaseView = EffectAdapter2.selectedView;
            savedCategoryIndex = savedCategory;
            savedFilterConfig = filterConfig;
            if (previewBitmap != null) {
                BitmapHolder.cachedBitmap = previewBitmap;
                notifyListener();
            } else {
                Toast.makeText(hostActivity, "Please Select Effect First", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Runs before onCreateView. If getActivity() is null here, the screen size stays 0.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = getActivity();
        if (hostActivity != null) {
            viewWidth = ScreenUtils.getScreenWidth(hostActivity);
            viewHeight = ScreenUtils.getScreenHeight(hostActivity);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_effect, container, false);

        opacitySeekBar = layout.findViewById(R.id.adjustOpacity);
        // A range of 0–250 with a start of 125 matches the reset in selectSubEffect and the /100
        // scale in applyIntensity.
        opacitySeekBar.setMax(250);
        opacitySeekBar.setProgress(125);
        // Renders only when the drag ends, once per gesture rather than on every progress step.
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                try {
                    applyIntensity(seekBar.getProgress());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });

        CustomRelativeLayout relSnack = layout.findViewById(R.id.relSnackBar);
        // Maps the touch's y position to a seek-bar value: y 540 on a 1080-high screen gives
        // 540/1080 × 250 = 125. A result of 0 is raised to 1. The bar follows every event, but
        // only ACTION_UP renders. Returning true consumes all touches on the strip.
        relSnack.setOnTouchListener((v, event) -> {
            int progress = (int) ((event.getY() / viewHeight) * opacitySeekBar.getMax());
            if (progress == 0) {
                progress = 1;
            }
            opacitySeekBar.setProgress(progress);
            switch (event.getAction() & event.getActionMasked()) {
                case MotionEvent.ACTION_UP:
                    try {
                        applyIntensity(progress);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
            return true;
        });

        categoryListener = i -> selectCategory(i);

        // While online, every fourth pick may show an ad before the effect is applied
        subCategoryListener = index -> {

            if (NetworkUtils.isNetworkAvailable()) {
                // effectAdCounter runs through 0–3. Picks at 0, 1 and 2 apply directly. At 3 the
                // ad path runs if house ad data exists. The counter then goes to 4 and wraps to 0.
                if (AdManager.effectAdCounter != 3) {
                    selectSubEffect(index);
                } else {
                    if (ApiHolder.houseAdBanners != null) {
                        // Stored so onActivityResult can apply the pick once the ad activity
                        // returns.
                        pendingSubIndex = index;
                        if (nativeAdToggle == 1) {
                            nativeAdToggle = 0;
                            if (AdManager.fullScreenAdType == 1)
                                startActivityForResult(new Intent(hostActivity, FullScreenAdBasic.class).putExtra("resultCode", 100), 100);
                            else if (AdManager.fullScreenAdType == 2)
                                startActivityForResult(new Intent(hostActivity, FullScreenAdGradient.class).putExtra("resultCode", 100), 100);
                            else if (AdManager.fullScreenAdType == 3) {
                                // Setting 0 before the shared increment below turns a type of 3
                                // into 1.
                                AdManager.fullScreenAdType = 0;
                                startActivityForResult(new Intent(hostActivity, FullScreenAdRoundRect.class).putExtra("resultCode", 100), 100);
                            }
                            // Advances on full-screen turns only, so it stays within 1 to 3.
                            AdManager.fullScreenAdType++;
                        } else {
                            nativeAdToggle = 1;
                            // The pick is not applied here; the index goes to SubEffectAdCallback
                            // along with this fragment.
                            AdManager.showInterstitialWithPriority(getActivity(), new SubEffectAdCallback(this, index));
                        }


                    } else {
                        selectSubEffect(index);
                    }
                }
                AdManager.effectAdCounter++;

                if (AdManager.effectAdCounter > 3) {
                    AdManager.effectAdCounter = 0;
                }
            } else {
                // Offline picks apply at once and leave the ad counter unchanged.
                selectSubEffect(index);
            }
        };

        // previewBitmap starts as a screen-fitted copy of tempBitmap. If tempBitmap is null, it
        // stays null until a render, and done shows the toast.
        if (BitmapHolder.tempBitmap != null) {
            previewBitmap = BitmapUtils.scaleToFit(BitmapHolder.tempBitmap, viewWidth, viewHeight);
        }

        progressBar = layout.findViewById(R.id.progressBar);
        // Shown until the effect surface's created callback hides it.
        progressBar.setVisibility(View.VISIBLE);

        imageView = layout.findViewById(R.id.myTouchView1);
        imageView.setImageBitmap(BitmapHolder.cachedBitmap);
        imageView.setScaleX(1.0f);
        imageView.setScaleY(1.0f);
        imageView.invalidate();

        effectSurface = layout.findViewById(R.id.imageGlSurfaceView);
        effectSurface.setDisplayMode(ImageGLSurfaceView.DisplayMode.DISPLAY_ASPECT_FIT);

        effectPreviewSurface = layout.findViewById(R.id.imageGlSurfaceViewEffect);
        effectPreviewSurface.setDisplayMode(ImageGLSurfaceView.DisplayMode.DISPLAY_ASPECT_FIT);

        // Once the GL surface exists, it loads the source image. If a done snapshot exists, it
        // restores the adapters' static selection and the config from it and re-renders, so the
        // prior effect shows again.
        effectSurface.setSurfaceCreatedCallback(() -> hostActivity.runOnUiThread(() -> {
            effectSurface.setAlpha(0.0f);
            effectSurface.setImageBitmap(previewBitmap);

            if (savedEffectView != null) {
                EffectAdapter.selectedView = savedEffectView;
                EffectAdapter.selectedViewId = savedEffectViewId;
                EffectAdapter.selectedCategory = savedEffectCategory;
                EffectAdapter2.selectedView = savedBaseView;
                savedCategory = savedCategoryIndex;
                filterConfig = savedFilterConfig;
                effectSurface.setFilterWithConfig(filterConfig);
                effectSurface.getResultBitmap(bitmap -> hostActivity.runOnUiThread(() -> {
                    effectSurface.setAlpha(0.0f);
                    previewBitmap = bitmap;
                    imageView.setImageBitmap(previewBitmap);
                }));
            }
            progressBar.setVisibility(View.GONE);
        }));


        // The preview surface gets a copy scaled down with a limit of 320 and the first config,
        // and only then is the category list built, so categories appear only after this surface
        // exists.
        effectPreviewSurface.setSurfaceCreatedCallback(() -> hostActivity.runOnUiThread(() -> {
            effectPreviewSurface.setImageBitmap(BitmapUtils.scaleDown(previewBitmap, 320));
            effectPreviewSurface.setFilterWithConfig(FilterConfigs.configs[0]);
            effectPreviewSurface.setAlpha(0.0f);
            showCategories();
        }));

        // These views are assigned before onCreateView returns; selectCategory and showCategories
        // need them when the surface callbacks above fire.
        categoryContainer = layout.findViewById(R.id.layout_effect);
        subCategoryContainer = layout.findViewById(R.id.layout_effect_sub);
        categoryLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        subLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        categoryList = layout.findViewById(R.id.recyclerViewEffect);
        subCategoryList = layout.findViewById(R.id.recyclerViewEffectSub);
        categoryList.setLayoutManager(categoryLayoutManager);
        subCategoryList.setLayoutManager(subLayoutManager);
        adjustContainer = layout.findViewById(R.id.layAdjustOpacity);
        // Hidden until a sub-effect other than index 0 is picked.
        adjustContainer.setVisibility(View.GONE);
        layout.findViewById(R.id.imgEffectDone).setOnClickListener(this);
        return layout;
    }

    /**
     * Host callback fired whenever a filtered bitmap is committed to BitmapHolder.cachedBitmap.
     */
    public interface OnEffectFragmentListener {
        void onEffectUpdate();
    }
}
