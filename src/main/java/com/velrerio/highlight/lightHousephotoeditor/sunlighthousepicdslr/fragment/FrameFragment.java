/*
 * onCreateView keeps the host activity, and onViewCreated fills a vertical three-column
 * RecyclerView through FrameAdapter. onStart loads a banner into the ad container when the network
 * is up and hides the container otherwise. Each cell loads its picture through Universal Image
 * Loader, with a spinner shown while it loads. saveImage shows a blocking progress dialog, loads
 * the full image, can record the frame in FrameDao, and then passes its URL to the
 * FrameSelectListener. The frame list and the callback are given at construction.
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
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.listeners.FrameSelectListener;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.network.NetworkUtils;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.dao.FrameDao;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.BlurService;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.BitmapUtils;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.ConfirmDialogs;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

/**
 * Three-column grid of the frames the server offers (ApiHolder.frameData). Tapping one asks for
 * confirmation, then loads the full image and passes its URL to the callback; answering Yes also
 * keeps the frame in the local frame list (FrameDao).
 */
public class FrameFragment extends Fragment {
    /**
     * Filled by loadAd; hidden when offline or when building a banner throws.
     */
    private RelativeLayout adContainer;
    private FrameSelectListener callback;
    private ArrayList<BlurService.FrameItem> items;
    /**
     * Set in onCreateView; the ads, the adapter, the dialogs and FrameDao all use it, so none of
     * them can run before the view exists.
     */
    private FragmentActivity activity;
    /**
     * True also caches cell pictures on disk; the memory cache is always on.
     */
    private boolean cacheOnDisk;

    /**
     * Dependencies come through the constructor rather than a Bundle.
     */
    @SuppressLint("ValidFragment")
    public FrameFragment(FrameSelectListener callback, BlurService frames, boolean cacheOnDisk) {
        this.callback = callback;
        // frames must be non-null, because its list is read here at once.
        this.items = frames.getFrames();
        this.cacheOnDisk = cacheOnDisk;
    }

    /**
     * Facebook banner first; its onError falls back once to the StartApp banner. Any exception
     * while building a banner hides the container.
     */
    private void loadAd(boolean isFacebookAdPriority) {
        try {
            if (isFacebookAdPriority) {
                AdListener listener = new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // The retry passes false, which can only take the StartApp branch, so the
                        // fallback happens at most once.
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
                // The banner starts loading as soon as it is created; the outcome arrives through
                // the listener above.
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
        activity = getActivity();
        return inflater.inflate(R.layout.fragment_frame, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adContainer = view.findViewById(R.id.adView);
        RecyclerView grid = view.findViewById(R.id.frameRecyclerView);
        grid.setLayoutManager(new GridLayoutManager(activity, 3, RecyclerView.VERTICAL, false));
        grid.setAdapter(new FrameAdapter(activity, items));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Checked on every start; when offline, the container is hidden and no SDK call is made.
        if (NetworkUtils.isNetworkAvailable())
            loadAd(true);
        else
            adContainer.setVisibility(View.GONE);
    }

    public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameViewHolder> {
        private final ArrayList<BlurService.FrameItem> items;
        private final LayoutInflater inflater;
        private final DisplayImageOptions imageOptions;

        FrameAdapter(Context context, ArrayList<BlurService.FrameItem> frames) {
            items = frames;
            inflater = LayoutInflater.from(context);
            // Shows a placeholder while loading and a fallback image for an empty URI or a failed
            // load.
            imageOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.img_loading)
                    .showImageForEmptyUri(R.drawable.no_image)
                    .showImageOnFail(R.drawable.no_image)
                    .cacheInMemory(true)
                    .cacheOnDisk(cacheOnDisk)
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .build();
        }

        @Override
        public int getItemCount() {
            // The list given at construction must be non-null.
            return items.size();
        }

        @Override
        public FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FrameViewHolder(inflater.inflate(R.layout.adapter_frame, parent, false));
        }

        @Override
        public void onBindViewHolder(final FrameViewHolder holder, int position) {
            // Frames have no thumbnail of their own, so the cell shows the frame image.
            String url = "http://cdn.example/" + items.get(position).getFrameImage();
            // The spinner is shown when loading starts and hidden on both success and failure, so
            // it never stays up.
            ImageLoader.getInstance().displayImage(url, holder.image, imageOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    holder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    holder.progressBar.setVisibility(View.GONE);
                }
            });
            // The position is read from the holder when the dialog is answered, through
            // ApplyChoiceListener.
            holder.itemView.setOnClickListener(view -> ConfirmDialogs.showSimpleConfirmDialog(activity, getString(R.string.confirm_save_title), new ApplyChoiceListener(FrameAdapter.this, holder)));
        }

        /**
         * Shows a progress dialog until the full image is in. When manual is true the frame is
         * first kept through FrameDao, then the callback gets the URL. A failed load only closes
         * the dialog.
         */
        final void saveImage(int position, final boolean manual) {
            // Not cancelable, so the user waits until the load completes or fails; both outcomes
            // dismiss it.
            final ProgressDialog pd = new ProgressDialog(activity);
            pd.setCancelable(false);
            pd.setMessage("Saving Image ...");
            pd.show();
            // The item is read now, before the asynchronous load begins.
            final BlurService.FrameItem item = items.get(position);
            final String url = "http://cdn.example/" + item.getFrameImage();
            BitmapUtils.loadImage(url, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    pd.dismiss();
                    // A completed load with a null bitmap only closes the dialog.
                    if (loadedImage != null) {
                        if (manual) {
                            // The frame is saved before the callback runs, so it is already in the
                            // local list when the listener reacts.
                            new FrameDao().saveFrame(activity, item.getId(), url);
                        }
                        // Only the URL is handed on; the loaded bitmap serves only to confirm that
                        // the image can be fetched.
                        callback.onSelected(0, url, true);
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // A failure shows no message and never reaches the callback.
                    pd.dismiss();
                }
            }, true);
        }

        public class FrameViewHolder extends RecyclerView.ViewHolder {
            private final ImageView image;
            private final ProgressBar progressBar;

            FrameViewHolder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.imageView);
                progressBar = itemView.findViewById(R.id.progressBar);
            }
        }
    }
}
