/*
 * Shows a four-column grid of shape thumbnails above a banner slot, and hands a picked shape to a
 * ShapeSelectListener. onCreateView keeps the activity, and onViewCreated finds the ad container
 * and builds ShapeGridAdapter. onStart, which the fragment lifecycle runs after both, fills the ad
 * container. Binding a cell shows its thumbnail, preloads its full images and wires a click to a
 * confirm dialog whose ShapeSaveCallback calls saveImage. saveImage loads the shape, plus the
 * frame unless shapeType is 2, on a worker thread, may record the item through the DAO that
 * shapeType picks, and calls the listener on the UI thread.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.R;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.ads.AdManager;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.listeners.ShapeSelectListener;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.network.NetworkUtils;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.BitmapUtils;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.ConfirmDialogs;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.dao.BlurShapeDao;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.dao.BwShapeDao;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.dao.PhotoShapeDao;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.ShapeResponse;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class ShapeGridFragment extends Fragment {
    /**
     * animate is passed through to the two preload calls in bindHolder.
     */
    private boolean showAds, animate;
    /**
     * shapeType picks the recording path in saveImage: 0 records through BlurShapeDao, 1 through
     * BwShapeDao and 2 through PhotoShapeDao with no frame image. Any other value loads both shape
     * and frame but records and reports nothing, since the switch has no branch for it.
     */
    private int shapeType;
    /**
     * Holds ShapeResponse.ShapeItem values, which the adapter casts back on each use; the adapter
     * keeps this same list object rather than a copy.
     */
    private ArrayList shapes;
    /**
     * Set in onViewCreated; loadAd and onStart use it, so they rely on the view having been
     * created first, which the fragment lifecycle ensures before onStart.
     */
    private RelativeLayout adContainer;
    private ShapeSelectListener listener;
    /**
     * Captured in onCreateView and used for the confirm dialogs, the UI-thread hops in saveImage,
     * the toasts and the DAO calls.
     */
    private androidx.fragment.app.FragmentActivity activity;

    /**
     * Everything the grid shows arrives through these arguments, which are kept only in fields and
     * not in the arguments Bundle.
     */
    @SuppressLint("ValidFragment")
    public ShapeGridFragment(ShapeSelectListener listener, boolean showAds, int shapeType, ArrayList shapes,
                             boolean animate) {
        this.listener = listener;
        this.shapeType = shapeType;
        this.shapes = shapes;
        this.showAds = showAds;
        this.animate = animate;
    }

    /**
     * The framework recreates the fragment through this constructor; the listener and shapes are
     * not kept, so it shows an empty grid.
     */
    public ShapeGridFragment() {
        this(null, false, 0, new ArrayList<>(), false);
    }

    /**
     * With isFacebookAdPriority true, adds the banner from AdManager.loadBannerAd; if that banner
     * reports an error, the method calls itself with false to add the
     * AdManager.createStartAppBanner view as a fallback. Any exception while building or adding a
     * banner hides the container instead.
     */
    private void loadAd(boolean isFacebookAdPriority){
        try {
            if(isFacebookAdPriority) {
                adContainer.addView(AdManager.loadBannerAd(activity, new AdListener() {
                    @Override
                    public void onAdLoaded(Ad ad) {
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Runs later, outside the outer try of the first call, but the nested call
                        // has its own catch, so a failing fallback still only hides the container.
                        loadAd(false);
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                }));
            } else {
                adContainer.addView(AdManager.createStartAppBanner(activity));
            }
        } catch (Exception exc){
            adContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Captured before the view exists, so the adapter built in onViewCreated and the later ad
        // loads already have it.
        activity = getActivity();
        return inflater.inflate(R.layout.fragment_shape_grid, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // The banners of an earlier start are removed first.
            adContainer.removeAllViews();
            // Without a network the slot is hidden; nothing in this class sets it visible again,
            // so it stays hidden on later starts even once a network is available.
            if (NetworkUtils.isNetworkAvailable()) {
                loadAd(true);
            } else {
                adContainer.setVisibility(View.GONE);
            }
        } catch (Exception e){

        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.shapeRecyclerView);
        // A failure while building or adding the item decoration is ignored, so the grid still
        // gets its layout manager and adapter.
        try {
            d.f.a.e.a decorator = new d.f.a.e.a();
            decorator.e(1);
            recyclerView.addItemDecoration(decorator);
        } catch (Exception e) {
        }

        adContainer = view.findViewById(R.id.adView);
        // Four columns scrolling vertically; for example, 10 shapes fill three rows of 4, 4 and 2.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(),4, GridLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(new ShapeGridAdapter(activity, showAds, shapes));
    }

    /**
     * Binds each ShapeItem to a cell and carries out the save for a chosen position, reading
     * shapeType, listener, animate and activity from the enclosing fragment.
     */
    public class ShapeGridAdapter extends RecyclerView.Adapter {
        private final com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;
        private final LayoutInflater inflater;
        private final ArrayList items;

        ShapeGridAdapter(Context context, boolean showAd, ArrayList items) {
            this.items = items;
            this.inflater = LayoutInflater.from(context);
            // Cells show img_loading while loading and no_image for an empty URI or a failed load;
            // results are cached in memory and on disk, and ARGB_8888 keeps 4 bytes per pixel, so
            // a 200 by 200 image decodes to 160,000 bytes.
            com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
            builder.showImageOnLoading(R.drawable.img_loading);
            builder.showImageForEmptyUri(R.drawable.no_image);
            builder.showImageOnFail(R.drawable.no_image);
            builder.cacheInMemory(true);
            builder.cacheOnDisk(true);
            builder.considerExifParams(true);
            builder.bitmapConfig(Bitmap.Config.ARGB_8888);
            this.displayOptions = builder.build();
        }

        /**
         * Both bitmaps are loaded off the UI thread before any recording; the listener is called
         * back on the UI thread. The dialog stays up until the loads and the record are done.
         */
        final void saveImage(int position, boolean record) {
            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Saving Image ...");
            progressDialog.show();
            // position must index items, and the cast assumes every element is a ShapeItem.
            ShapeResponse.ShapeItem item = (ShapeResponse.ShapeItem) items.get(position);
            // The shape URL is the fixed asset prefix plus the item's shape path; this same string
            // is recorded and handed to the listener.
            String url = "http://assets.example/" + item.getShape();

            new Thread(() -> {
                // A failed load, including OutOfMemoryError, leaves this null. Then nothing is
                // recorded or reported, and the user is told. Only whether each image loads
                // matters here: a load of its own keeps the cell's preload of the same image from
                // cancelling this load, and displayOptions keep the file on disk for the listener.
                Bitmap shapeBitmap = null;
                try {
                    shapeBitmap = BitmapUtils.loadImageSync(url, new ImageSize(1, 1), displayOptions);
                } catch (OutOfMemoryError err) {
                    err.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Built only for types other than 2. For type 2 the listener receives it empty.
                String frameUrl = shapeType != 2 ? "http://assets.example/" + item.getFrame() : "";
                Bitmap frameBitmap = null;
                if(shapeType != 2) {
                    try {
                        frameBitmap = BitmapUtils.loadImageSync(frameUrl, new ImageSize(1, 1), displayOptions);
                    } catch (OutOfMemoryError err) {
                        err.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                // The thumbnail URL is built here only to be recorded; this method never loads it.
                String thumbUrl = "http://assets.example/" + item.getThumb();
                // Example: for type 0 with the shape loaded and the frame failed, the user gets
                // the toast, and case 0 below skips both the record and the listener; for type 2
                // only the shape is checked.
                if (shapeBitmap == null || (shapeType != 2 && frameBitmap == null)) {
                    activity.runOnUiThread(() -> Toast.makeText(activity, "Sorry! An error occurred.", Toast.LENGTH_SHORT).show());
                }
                // A missing shape skips the switch entirely, so only the dialog is dismissed.
                if(shapeBitmap != null){
                    try {
                        // Cases 0 and 1 need both bitmaps and differ only in the DAO; case 2 needs
                        // only the shape. All three report index 0, the shape URL, the frame URL
                        // and true.
                        switch (shapeType) {
                            case 0:
                                if(frameBitmap != null) {
                                    try {
                                        // record comes from ShapeSaveCallback: true on the confirm
                                        // dialog's onFailure, false on its onSuccess.
                                        if (record) {
                                            new BlurShapeDao().saveBlurShape(activity, item.getId(), thumbUrl, frameUrl, url);
                                        }
                                    } catch (Exception exc) {
                                        exc.printStackTrace();
                                    }
                                    // A failed record still applies the shape.
                                    if(listener != null) {
                                        activity.runOnUiThread(() -> listener.onShapeSelected(0, url, frameUrl, true));
                                    }
                                }
                                break;
                            case 1:
                                if(frameBitmap != null) {
                                    try {
                                        if (record) {
                                            new BwShapeDao().saveBwShape(activity, item.getId(), thumbUrl, frameUrl, url);
                                        }
                                    } catch (Exception exc) {
                                        exc.printStackTrace();
                                    }
                                    // A failed record still applies the shape.
                                    if(listener != null) {
                                        activity.runOnUiThread(() -> listener.onShapeSelected(0, url, frameUrl, true));
                                    }
                                }
                                break;
                            case 2:
                                try {
                                    if (record) {
                                        new PhotoShapeDao().savePhotoShape(activity, item.getId(), thumbUrl, url);
                                    }
                                } catch (Exception exc) {
                                    exc.printStackTrace();
                                }
                                if(listener != null) {
                                    activity.runOnUiThread(() -> listener.onShapeSelected(0, url, frameUrl, true));
                                }
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                progressDialog.dismiss();
            }).start();
        }

        @Override
        public int getItemCount() {
            // Counts the shared list, so a fragment made through the no-argument constructor shows
            // an empty grid.
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder makes only ShapeViewHolder instances.
            bindHolder((ShapeViewHolder)holder, position);
        }

        void bindHolder(final ShapeViewHolder holder, int position) {
            // The position is not captured here; the callback reads it from the holder when the
            // dialog answers, so a recycled or moved cell saves whatever it shows at that moment.
            holder.itemView.setOnClickListener(v -> ConfirmDialogs.showConfirmDialog(activity, getString(R.string.confirm_save_title),
                    new ShapeSaveCallback(this, holder)));

            String thumbUrl = "http://assets.example/" + ((ShapeResponse.ShapeItem) items.get(position)).getThumb();
            // The thumbnail goes through displayOptions, so it gets the placeholders and caching
            // set in the constructor; the empty listener and the null progress listener add no
            // behavior.
            ImageLoader.getInstance().displayImage(thumbUrl, holder.image, displayOptions, new SimpleImageLoadingListener() {}, null);

            // Preload the frame and shape images into the cache
            if(shapeType != 2) {
                String frameUrl = "http://assets.example/" + ((ShapeResponse.ShapeItem) items.get(holder.getAdapterPosition())).getFrame();
                BitmapUtils.loadImage(frameUrl, new SimpleImageLoadingListener() {}, animate);
            }


            String shapeUrl = "http://assets.example/" + ((ShapeResponse.ShapeItem) items.get(holder.getAdapterPosition())).getShape();
            BitmapUtils.loadImage(shapeUrl, new SimpleImageLoadingListener() {}, animate);
        }

        @Override
        public ShapeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every cell inflates adapter_shape2; the adapter has a single view type.
            return new ShapeViewHolder(inflater.inflate(R.layout.adapter_shape2, parent, false));
        }

        public class ShapeViewHolder extends RecyclerView.ViewHolder {
            private final ImageView image;

            /**
             * The image view is looked up once here and reused on every bind.
             */
            ShapeViewHolder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.imageView);
            }
        }
    }
}
