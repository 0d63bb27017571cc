/*
 * Shows a four-column grid of remote thumbnails for a list of AdService.BorderItem, with a banner
 * ad added in onStart and removed in onStop. Tapping a cell opens a confirm dialog whose
 * SaveChoiceListener calls StickerAdapter.saveImage with the cell's current position. saveImage
 * loads the full image behind a progress dialog, can record the item in BgBorderDao, and then
 * passes the image URL to the BgBorderSelectListener given at construction.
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
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.listeners.BgBorderSelectListener;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.network.NetworkUtils;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.BitmapUtils;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util.ConfirmDialogs;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.dao.BgBorderDao;
import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.rest.model.AdService;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class StickerGridFragment extends Fragment {

    /**
     * May be null; saveImage checks it before each call.
     */
    private BgBorderSelectListener listener;
    /**
     * Captured in onCreateView and used later by the adapter and by loadAd.
     */
    private FragmentActivity activity;
    private ArrayList<AdService.BorderItem> stickers;
    private boolean useDiskCache;
    private RelativeLayout adContainer;

    /**
     * These arguments live only in fields.
     */
    @SuppressLint("ValidFragment")
    public StickerGridFragment(BgBorderSelectListener listener, ArrayList<AdService.BorderItem> stickers, boolean useDiskCache) {
        this.listener = listener;
        this.stickers = stickers;
        this.useDiskCache = useDiskCache;
    }

    /**
     * The framework recreates the fragment through this constructor; the listener and stickers
     * are not kept, so it shows an empty grid.
     */
    public StickerGridFragment() {
        this(null, new ArrayList<>(), false);
    }

    /**
     * With true, it adds the first banner and, on that banner's load error, calls itself with
     * false to add the second banner type to the same container. Any exception thrown while
     * building a banner hides the container.
     */
    private void loadAd(boolean enabledFb) {
        try {
            if(enabledFb) {
                adContainer.addView(AdManager.loadBannerAd(activity,  new AdListener() {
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
                }));
            }
            else
                adContainer.addView(AdManager.createStartAppBanner(activity));
        }
        catch (Exception ex)
        {
            adContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        return inflater.inflate(R.layout.fragment_sticker_grid, container, false);
    }

    @Override
    public void onStart() {
        // adContainer is assigned in onViewCreated, which runs before onStart. Offline, the
        // container is hidden instead.
        super.onStart();
        try {
            if (NetworkUtils.isNetworkAvailable())
                loadAd(true);
            else
                adContainer.setVisibility(View.GONE);
        }catch (Exception ex){}
    }

    @Override
    public void onStop() {
        // Emptying the container stops banners from piling up, since each onStart adds a new one.
        super.onStop();
        try {
            adContainer.removeAllViews();
        }catch (Exception ex){}
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView stickerRecyclerView = view.findViewById(R.id.stickerRecyclerView);
        try {
            d.f.a.e.a decoration = new d.f.a.e.a();
            decoration.e(1);
            stickerRecyclerView.addItemDecoration(decoration);
        }catch (Exception ex){}
        adContainer= view.findViewById(R.id.adView);
        // Four columns scrolling vertically.
        stickerRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4, RecyclerView.VERTICAL, false));
        // The adapter keeps the same list reference that was passed to the constructor.
        stickerRecyclerView.setAdapter(new StickerAdapter(activity, stickers));
    }

    /**
     * Binds thumbnails and, through SaveChoiceListener, turns a confirmed tap into a saveImage
     * call.
     */
    public class StickerAdapter extends RecyclerView.Adapter {

        private final LayoutInflater inflater;
        private final com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;
        private final ArrayList<AdService.BorderItem> items;

        /**
         * Shows a loading placeholder, then no_image for an empty URI or a failed load. Caches in
         * memory and on disk, honors EXIF orientation and decodes as ARGB_8888.
         */
        StickerAdapter(Context context, ArrayList<AdService.BorderItem> items) {
            this.items = items;
            inflater = LayoutInflater.from(context);
            com.nostra13.universalimageloader.core.DisplayImageOptions.Builder optionsBuilder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
            optionsBuilder.showImageOnLoading(R.drawable.img_loading);
            optionsBuilder.showImageForEmptyUri(R.drawable.no_image);
            optionsBuilder.showImageOnFail(R.drawable.no_image);
            optionsBuilder.cacheInMemory(true);
            optionsBuilder.cacheOnDisk(true);
            optionsBuilder.considerExifParams(true);
            optionsBuilder.bitmapConfig(Bitmap.Config.ARGB_8888);
            displayOptions = optionsBuilder.build();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only creates StickerViewHolder instances.
            bindHolder((StickerViewHolder) holder, position);
        }

        @Override
        public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Layout items
            return new StickerViewHolder(inflater.inflate(R.layout.adapter_frame, parent, false));
        }

        /**
         * The thumbnail URL comes from getThumb. The row's progress bar is shown when loading
         * starts and hidden on completion or failure.
         */
        void bindHolder(final StickerViewHolder holder, int position) {
            // Load items into the view
            ImageLoader.getInstance().displayImage("http://media.example/" + items.get(position).getThumb(), holder.imageView, displayOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    try {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                    catch (Exception ex){}
                }

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    try {
                        holder.progressBar.setVisibility(View.VISIBLE);
                    }catch (Exception ex){}
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                    try{
                        holder.progressBar.setVisibility(View.GONE);
                    }catch (Exception ex){}
                }

            }, null);

            holder.itemView.setOnClickListener(v ->{
                    // SaveChoiceListener gets the holder rather than the position, so the position
                    // is read when the dialog is answered.
                    ConfirmDialogs.showSimpleConfirmDialog(activity, getString(R.string.confirm_save_title), new SaveChoiceListener(StickerAdapter.this, holder));
            });
        }

        /**
         * Loads the full image for the given position behind a non-cancellable dialog. When
         * record is true it also stores the item id and URL in BgBorderDao before notifying
         * the listener.
         */
        final void saveImage(final int position, final boolean record)
        {
            final ProgressDialog saveDialog = new ProgressDialog(getActivity());
            saveDialog.setCancelable(false);
            saveDialog.setMessage("Saving Image ...");
            saveDialog.show();
            // Item and URL are fixed before loading, so the callbacks act on this item even if the
            // list is rebound meanwhile. The full image comes from getImage, not the thumbnail
            // field.
            AdService.BorderItem item = items.get(position);
            final String url = "http://media.example/" + item.getImage();
            BitmapUtils.loadImage(url, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The dialog closes with or without a bitmap. A null bitmap skips the insert
                    // and the listener call; a failed insert still applies the border.
                    try {
                        saveDialog.dismiss();
                    }catch (Exception ex){}
                    if(loadedImage != null){
                        try {
                            if (record){
                                new BgBorderDao().saveBgBorder(StickerGridFragment.this.getContext(), item.getId(), url);
                            }
                        }catch (Exception ex){}
                        try {
                            if(listener != null){
                                listener.onImageSelected(0, url, true);
                            }
                        }catch (Exception ex){}
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                    // On failure the dialog only closes: nothing is recorded and the listener is
                    // not called.
                    super.onLoadingFailed(imageUri, view, failReason);
                    try {
                        saveDialog.dismiss();
                    }
                    catch (Exception ex){}
                }
            }, true);
        }

        @Override
        public int getItemCount() {
            // Follows the shared list's current size.
            return items.size();
        }

        /**
         * Cached views from adapter_frame: the thumbnail target and the progress bar that
         * bindHolder toggles.
         */
        public class StickerViewHolder  extends RecyclerView.ViewHolder{

            private final ImageView imageView;
            private final ProgressBar progressBar;

            StickerViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.imageView);
                progressBar = this.itemView.findViewById(R.id.progressBar);
            }
        }
    }
}
