/*
 * Shows border frames as a four-column grid of thumbnails with a banner ad, and hands a chosen
 * frame's full image URL to a FrameClickListener. onCreateView keeps the activity, onViewCreated
 * binds the ad container and builds FrameAdapter over the item list, and onStart fills the banner.
 * Tapping a cell opens a confirm dialog whose result goes to FrameSaveListener, which calls
 * saveFrame with the cell's current position. saveFrame loads the full image behind a blocking
 * progress dialog, may store a PhotoBorderDao record, then notifies the listener.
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.R;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.ads.AdManager;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.listeners.FrameClickListener;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.ConfirmDialogs;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.BitmapUtils;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.dao.PhotoBorderDao;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.AdService;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.network.NetworkUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class FrameGridFragment extends Fragment {
    private RelativeLayout adContainer;
    /**
     * Null after recreation through the no-argument constructor; saveFrame checks it before
     * calling.
     */
    private FrameClickListener callback;
    /**
     * The adapter keeps a reference to this same list rather than a copy.
     */
    private ArrayList<AdService.BorderItem> items;
    private FragmentActivity activity;
    private boolean useCache;

    /**
     * Dependencies come through the constructor rather than a Bundle.
     */
    @SuppressLint("ValidFragment")
    public FrameGridFragment(FrameClickListener callback, ArrayList<AdService.BorderItem> items, boolean useCache) {
        this.callback = callback;
        this.items = items;
        this.useCache = useCache;
    }

    /**
     * The framework recreates the fragment through this constructor; the listener and items
     * are not kept, so it shows an empty grid.
     */
    public FrameGridFragment() {
        this(null, new ArrayList<>(), false);
    }

    /**
     * Tries the Facebook banner first; its listener's onError calls back with false, which adds
     * the AdManager.createStartAppBanner view to the same container beside the failed one. Any
     * exception while building or adding a banner hides the whole container.
     */
    private void loadAd(boolean isFacebookAdPriority) {
        try {
            if (isFacebookAdPriority) {
                AdListener listener = new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        loadAd(false);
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
                };
                adContainer.addView(AdManager.loadBannerAd(activity, listener));
            } else {
                adContainer.addView(AdManager.createStartAppBanner(activity));
            }
        } catch (Exception ex) {
            adContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onCreateView runs before onViewCreated and onStart, so this is set by the time the
        // layout manager, adapter, dialogs and ad calls use it.
        activity = getActivity();
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_sticker_grid, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs after onViewCreated, so adContainer is already assigned; offline hides it.
        // The banners of an earlier start are removed first.
        try {
            adContainer.removeAllViews();
            if (NetworkUtils.isNetworkAvailable())
                loadAd(true);
            else
                adContainer.setVisibility(View.GONE);
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onStart and loadAd read this field, so it must be assigned here in onViewCreated.
        adContainer = view.findViewById(R.id.adView);
        RecyclerView grid = view.findViewById(R.id.stickerRecyclerView);
        try {
            d.f.a.e.a decoration = new d.f.a.e.a();
            decoration.e(1);
            grid.addItemDecoration(decoration);
        } catch (Exception e) {
        }
        // Four fixed columns, scrolling vertically, not reversed.
        grid.setLayoutManager(new GridLayoutManager(activity, 4, RecyclerView.VERTICAL, false));
        grid.setAdapter(new FrameAdapter(activity, items));
    }

    /**
     * Binds each border item to a cell showing its thumbnail and a progress spinner, and owns the
     * save step that a confirmed tap triggers.
     */
    public class FrameAdapter extends RecyclerView.Adapter {
        private final ArrayList<AdService.BorderItem> items;
        private final LayoutInflater inflater;
        private final DisplayImageOptions imageOptions;

        FrameAdapter(Context context, ArrayList<AdService.BorderItem> borders) {
            items = borders;
            inflater = LayoutInflater.from(context);

            // One options object is shared by every cell: img_loading while a thumbnail loads,
            // no_image when the URL is empty or the load fails, caching in memory and on disk,
            // EXIF orientation honored, decoded at ARGB_8888, which is four bytes per pixel, so a
            // 200 by 200 thumbnail takes 160,000 bytes.
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.showImageOnLoading(R.drawable.img_loading);
            builder.showImageForEmptyUri(R.drawable.no_image);
            builder.showImageOnFail(R.drawable.no_image);
            builder.cacheInMemory(true);
            builder.cacheOnDisk(true);
            builder.considerExifParams(true);
            builder.bitmapConfig(Bitmap.Config.ARGB_8888);

            imageOptions = builder.build();
        }


        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder creates only FrameViewHolder, whatever the
            // view type.
            bindHolder((FrameViewHolder) holder, position);
        }

        void bindHolder(FrameViewHolder holder, int position) {
            // Grid cells use the thumb path; saveFrame builds its URL from the item's full image
            // path instead.
            String url = "http://cdn.example/" + items.get(position).getThumb();
            // onLoadingComplete and onLoadingFailed hide the cell's progress bar and onLoadingStarted shows it. Each call is wrapped so that a
            // failure there does nothing.
            ImageLoader.getInstance().displayImage(url, holder.image, imageOptions, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            try {
                                holder.progressBar.setVisibility(View.GONE);
                            } catch (Exception ignored) {
                            }
                        }

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            try {
                                holder.progressBar.setVisibility(View.VISIBLE);
                            } catch (Exception ignored) {
                            }
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                            try {
                                holder.progressBar.setVisibility(View.GONE);
                            } catch (Exception ignored) {
                            }
                        }
                    }, null
                    );
            // The listener is replaced on every bind and captures the holder rather than the
            // position, so FrameSaveListener reads the cell's adapter position only when the
            // dialog result arrives, after any moves since binding.
            holder.itemView.setOnClickListener(view -> ConfirmDialogs.showSimpleConfirmDialog(activity, getString(R.string.confirm_save_title), new FrameSaveListener(FrameAdapter.this, holder)));
        }


        /**
         * Looks up the cell's image and progress views once, so binding does no view searches.
         */
        public class FrameViewHolder extends RecyclerView.ViewHolder {
            private final ImageView image;
            private final ProgressBar progressBar;

            FrameViewHolder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.imageView);
                progressBar = itemView.findViewById(R.id.progressBar);
            }
        }

        @Override
        public FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the view itself; the parent only
            // supplies layout params.
            return new FrameViewHolder(inflater.inflate(R.layout.adapter_frame, parent, false));
        }

        /**
         * manual decides only whether a PhotoBorderDao record is stored; the listener is notified
         * either way once a bitmap arrives. position is read as an index into items at call time,
         * so it must be a valid current position.
         */
        final void saveFrame(int position, final boolean manual) {
            final ProgressDialog pd = new ProgressDialog(activity);
            // Not cancelable, so only the two load callbacks below close it.
            pd.setCancelable(false);
            pd.setMessage("Saving Image ...");
            pd.show();
            final AdService.BorderItem item = items.get(position);
            final String url = "http://cdn.example/" + item.getImage();
            BitmapUtils.loadImage(url, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The dialog closes with or without a bitmap, and a failed record still
                    // applies the border.
                    try {
                        pd.dismiss();
                    } catch (Exception ignored) {
                    }
                    if (loadedImage != null) {
                        try {
                            if (manual) {
                                // Stores the item's id together with the full image URL.
                                new PhotoBorderDao().savePhotoBorder(activity, item.getId(), url);
                            }
                        } catch (Exception ignored) {
                        }
                        try {
                            if (callback != null) {
                                // Passes the URL, not the loaded bitmap; the bitmap only decides
                                // whether this call happens.
                                callback.onFrameSelected(0, url, true);
                            }

                        } catch (Exception ignored) {
                        }
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                    // On failure the dialog closes, but no record is stored and the listener is
                    // not called.
                    super.onLoadingFailed(imageUri, view, failReason);
                    try {
                        pd.dismiss();
                    } catch (Exception ignored) {
                    }
                }
            }, true);
        }
    }
}
